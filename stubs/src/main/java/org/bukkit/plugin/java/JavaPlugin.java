/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    /**
     * Paper reads this from the plugin's descriptor, not the class name.
     */
    private PluginMeta meta = new PluginMeta(getClass().getSimpleName(), "1.0.0");

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return Logger.getLogger(meta.getName());
    }

    @Override
    public PluginMeta getPluginMeta() {
        return meta;
    }

    public void setPluginMeta(PluginMeta meta) {
        this.meta = meta;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
