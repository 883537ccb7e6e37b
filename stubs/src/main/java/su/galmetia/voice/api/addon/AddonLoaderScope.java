/*
 * Stand-in for the voice host's addon API (the host is not served here): where an addon may load.
 */
package su.galmetia.voice.api.addon;

public enum AddonLoaderScope {
    ANY,
    CLIENT,
    SERVER,
    PROXY,
    ANY_SERVER;

    /** Whether an addon of this scope may load on a host of the given platform scope. */
    public boolean allows(AddonLoaderScope platform) {
        if (this == ANY || this == platform) return true;
        return this == ANY_SERVER && (platform == SERVER || platform == PROXY);
    }
}
