/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public class Server {
    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
