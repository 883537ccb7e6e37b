/*
 * Stand-in for the voice host's proxy (the host is not served here). Creating one makes it the
 * running host: its addon loader (proxy scope) is the one returned by getAddonsLoader().
 */
package su.galmetia.voice.api.proxy;

import su.galmetia.voice.api.addon.AddonLoaderScope;
import su.galmetia.voice.api.addon.AddonsLoader;
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer;

public class PlasmoVoiceProxy extends PlasmoBaseVoiceServer {
    private static volatile AddonsLoader addonsLoader;

    public PlasmoVoiceProxy() {
        addonsLoader = new AddonsLoader(AddonLoaderScope.PROXY, this);
    }

    public static AddonsLoader getAddonsLoader() {
        return addonsLoader;
    }
}
