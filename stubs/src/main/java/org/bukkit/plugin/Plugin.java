/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

public interface Plugin {
    PluginMeta getPluginMeta();

    void onEnable();

    void onDisable();
}
