/*
 * Stand-in for the voice host's addon API (the host is not served here): the calls an addon gets
 * when the loader loads and unloads it.
 */
package su.galmetia.voice.api.addon;

public interface AddonInitializer {

    void onAddonInitialize();

    default void onAddonShutdown() {
    }
}
