/*
 * Loads the groups addon into PlasmoVoice when the Velocity proxy initializes. It uses the
 * injected proxy server to read the PlasmoVoice plugin's version and the injected logger to report
 * a version below 2.2.0, in which case the addon is not loaded.
 */
package su.galmetia.voice.groups.proxy;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.ProxyServer;

import org.slf4j.Logger;

import su.galmetia.voice.api.proxy.PlasmoVoiceProxy;

public final class VelocityEntryPoint {
    private final ProxyGroupsAddon pvAddonGroups = new ProxyGroupsAddon();

    @Inject
    private ProxyServer plasmoVoiceProxyServer;
    @Inject
    private Logger plasmoVoiceLogger;

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        // A plugin description without a version yields 0, which falls below 2.2.0 at the first
        // part, so the error path is taken.
        String message = PlasmoVoiceVersionCheck.unsupportedMessage(this.plasmoVoiceProxyServer.getPluginManager()
                        .getPlugin("plasmovoice").get()
                        .getDescription()
                        .getVersion()
                        .orElse("0"),
                "2.2.0");
        if (message != null) {
            plasmoVoiceLogger.error(message);
            return;
        }

        PlasmoVoiceProxy.getAddonsLoader().load(pvAddonGroups);
    }
}
