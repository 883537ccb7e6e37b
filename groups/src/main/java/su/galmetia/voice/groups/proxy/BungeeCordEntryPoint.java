/*
 * Loads the groups addon into PlasmoVoice on a BungeeCord proxy, but only when the installed
 * PlasmoVoice is version 2.2.0 or newer. If it is older, a severe message is logged instead.
 */
package su.galmetia.voice.groups.proxy;

import net.md_5.bungee.api.plugin.Plugin;

import su.galmetia.voice.api.proxy.PlasmoVoiceProxy;

public final class BungeeCordEntryPoint extends Plugin {
    private final ProxyGroupsAddon pvAddonGroups = new ProxyGroupsAddon();

    @Override
    public void onLoad() {
        String message = PlasmoVoiceVersionCheck.unsupportedMessage(
                getProxy().getPluginManager().getPlugin("PlasmoVoice").getDescription().getVersion(),
                "2.2.0");
        if (message != null) {
            getLogger().severe(message);
            return;
        }

        PlasmoVoiceProxy.getAddonsLoader().load(pvAddonGroups);
    }

    @Override
    public void onDisable() {
        // Repeats the load-time version check, so the unload only runs when the load could have
        // run.
        if (PlasmoVoiceVersionCheck.unsupportedMessage(
                getProxy().getPluginManager().getPlugin("PlasmoVoice").getDescription().getVersion(),
                "2.2.0") != null) {
            return;
        }

        PlasmoVoiceProxy.getAddonsLoader().unload(pvAddonGroups);
    }
}
