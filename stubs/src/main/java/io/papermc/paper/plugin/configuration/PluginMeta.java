/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String getName, String getVersion) {
}
