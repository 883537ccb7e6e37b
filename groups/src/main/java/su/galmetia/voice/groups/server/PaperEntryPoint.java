/*
 * Loads the groups addon into PlasmoVoice when this Paper plugin is enabled and unloads it on
 * disable. Enabling requires PlasmoVoice to be enabled and at version 2.2.0 or newer. Otherwise
 * the reason is logged and the plugin disables itself.
 */
package su.galmetia.voice.groups.server;

import org.bukkit.plugin.java.JavaPlugin;

import su.galmetia.voice.api.server.PlasmoVoiceServer;

public final class PaperEntryPoint extends JavaPlugin {
    private final ServerGroupsAddon pvAddonGroups;

    public PaperEntryPoint(ServerGroupsAddon pvAddonGroups) {
        this.pvAddonGroups = pvAddonGroups;
    }

    @Override
    public void onEnable() {
        // Checked before the version lookup, so getPlugin below is only reached when PlasmoVoice
        // is enabled.
        if (!getServer().getPluginManager().isPluginEnabled("PlasmoVoice")) {
            getLogger().severe("PlasmoVoice is not enabled, disabling");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        String message = PlasmoVoiceVersionCheck.unsupportedMessage(
                getServer().getPluginManager().getPlugin("PlasmoVoice").getPluginMeta().getVersion(),
                "2.2.0");
        if (message != null) {
            getLogger().severe(message);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        PlasmoVoiceServer.getAddonsLoader().load(pvAddonGroups);
    }

    @Override
    public void onDisable() {
        // The same two checks as onEnable guard the unload, so it is skipped whenever onEnable
        // would have returned before loading.
        if (!getServer().getPluginManager().isPluginEnabled("PlasmoVoice")) return;

        if (PlasmoVoiceVersionCheck.unsupportedMessage(
                getServer().getPluginManager().getPlugin("PlasmoVoice").getPluginMeta().getVersion(),
                "2.2.0") != null) {
            return;
        }

        PlasmoVoiceServer.getAddonsLoader().unload(pvAddonGroups);
    }
}
