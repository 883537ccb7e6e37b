/*
 * Stand-in for the voice host's server (the host is not served here). Creating one makes it the
 * running host: its addon loader (server scope) is the one returned by getAddonsLoader().
 */
package su.galmetia.voice.api.server;

import su.galmetia.voice.api.addon.AddonLoaderScope;
import su.galmetia.voice.api.addon.AddonsLoader;

public class PlasmoVoiceServer extends PlasmoBaseVoiceServer {
    private static volatile AddonsLoader addonsLoader;

    public PlasmoVoiceServer() {
        addonsLoader = new AddonsLoader(AddonLoaderScope.SERVER, this);
    }

    public static AddonsLoader getAddonsLoader() {
        return addonsLoader;
    }
}
