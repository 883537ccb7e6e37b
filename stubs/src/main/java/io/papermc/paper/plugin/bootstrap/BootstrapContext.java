/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package io.papermc.paper.plugin.bootstrap;

public interface BootstrapContext {
}
