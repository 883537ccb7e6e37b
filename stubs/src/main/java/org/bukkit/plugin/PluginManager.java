/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Plug-ins by name; enabling and disabling call the plug-in's hooks. */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Plugin, Boolean> enabled = new LinkedHashMap<>();

    public void addPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
        enabled.put(plugin, false);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && enabled.getOrDefault(plugin, false);
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.getOrDefault(plugin, false);
    }

    public void enablePlugin(Plugin plugin) {
        if (isPluginEnabled(plugin)) return;
        enabled.put(plugin, true);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (!isPluginEnabled(plugin)) return;
        enabled.put(plugin, false);
        plugin.onDisable();
    }
}
