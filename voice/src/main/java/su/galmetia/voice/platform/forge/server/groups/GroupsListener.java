package su.galmetia.voice.platform.forge.server.groups;

import java.util.UUID;

/**
 * Platform-neutral callbacks for group events; every callback defaults to
 * doing nothing.
 */
public interface GroupsListener {
    /** A notification for every member of one group. */
    default void notifyGroup(Group group, String key, Object... params) {
    }

    /** A notification for exactly one player. */
    default void notifyPlayer(UUID player, String key, Object... params) {
    }

    /** The routes of a group have changed. */
    default void routesChanged(Group group) {
    }

    /** A route's source was removed. */
    default void sourceRemoved(GroupRoute route) {
    }

    /** Group state has changed. */
    default void changed() {
    }
}
