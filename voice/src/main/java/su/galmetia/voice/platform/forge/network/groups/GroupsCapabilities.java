package su.galmetia.voice.platform.forge.network.groups;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * Tracks endpoints that explicitly announced Groups support with a
 * {@link GroupsHello}, together with the negotiated protocol.
 */
@NestMembers(GroupsCapabilities.Entry.class)
public final class GroupsCapabilities<C> {
    public static final int MIN_PROTOCOL = 1;
    public static final int MAX_PROTOCOL = 1;

    @NestHost(GroupsCapabilities.class)
    static final class Entry<C> {
        final C connection;
        final int protocol;

        Entry(C connection, int protocol) {
            this.connection = connection;
            this.protocol = protocol;
        }
    }

    private final Map<UUID, Entry<C>> entries = new ConcurrentHashMap<>();

    public static int negotiate(int clientMin, int clientMax) {
        if (clientMin < 1 || clientMax < clientMin) return 0;

        int agreed = Math.min(clientMax, MAX_PROTOCOL);
        return agreed >= Math.max(clientMin, MIN_PROTOCOL) ? agreed : 0;
    }

    /**
     * @return the negotiated protocol when this is a newly enabled or changed
     * connection. Repeated hellos from the same connection return 0.
     */
    public int announce(UUID player, C connection, int clientMin, int clientMax) {
        Objects.requireNonNull(player);
        Objects.requireNonNull(connection);

        int protocol = negotiate(clientMin, clientMax);
        if (protocol == 0) {
            // An incompatible hello clears support only if it came from the
            // connection currently mapped to the player.
            remove(player, connection);
            return 0;
        }

        Entry<C> previous = entries.put(player, new Entry<C>(connection, protocol));
        return previous == null || previous.connection != connection || previous.protocol != protocol
                ? protocol
                : 0;
    }

    public int protocol(UUID player) {
        Entry<C> entry = player == null ? null : entries.get(player);
        return entry == null ? 0 : entry.protocol;
    }

    public boolean supports(UUID player) {
        return protocol(player) > 0;
    }

    /**
     * Removes support only while the capability still belongs to this exact
     * connection, so an old connection cannot clear the capability of a
     * player's newer connection.
     */
    public void remove(UUID player, C connection) {
        Entry<C> entry = entries.get(player);
        if (entry != null && entry.connection == connection) {
            entries.remove(player, entry);
        }
    }

    public void clear() {
        entries.clear();
    }
}
