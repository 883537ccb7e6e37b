/*
 * Stand-in for the Paper/Bukkit plug-in API (not served here): only what the plug-ins here call.
 */
package io.papermc.paper.plugin.bootstrap;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginBootstrap {
    void bootstrap(BootstrapContext context);

    default JavaPlugin createPlugin(PluginProviderContext context) {
        throw new UnsupportedOperationException();
    }
}
