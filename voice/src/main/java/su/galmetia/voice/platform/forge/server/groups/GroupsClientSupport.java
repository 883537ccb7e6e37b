package su.galmetia.voice.platform.forge.server.groups;

/**
 * A player's groups support: {@link #SUPPORTED} once announced,
 * {@link #CONNECTING} while the handshake is pending, otherwise
 * {@link #OUTDATED}.
 */
public enum GroupsClientSupport {
    SUPPORTED,

    OUTDATED,

    CONNECTING;

    public static GroupsClientSupport of(boolean announced, boolean handshakePending) {
        if (announced) return SUPPORTED;
        return handshakePending ? CONNECTING : OUTDATED;
    }
}
