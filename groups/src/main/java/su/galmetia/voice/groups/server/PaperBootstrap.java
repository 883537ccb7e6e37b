/*
 * Paper bootstrap that creates a single ServerGroupsAddon and passes it into the PaperEntryPoint
 * it builds, so that the plugin instance loads and unloads this same addon.
 */
package su.galmetia.voice.groups.server;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

import org.bukkit.plugin.java.JavaPlugin;

public final class PaperBootstrap implements PluginBootstrap {
    private final ServerGroupsAddon pvAddonGroups = new ServerGroupsAddon();

    /**
     * Does nothing during the bootstrap phase.
     */
    @Override
    public void bootstrap(BootstrapContext context) {
    }

    @Override
    public JavaPlugin createPlugin(PluginProviderContext context) {
        return new PaperEntryPoint(pvAddonGroups);
    }
}
