package su.galmetia.voice.platform.forge.server.groups;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;

import org.apache.logging.log4j.Logger;

import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;
import su.galmetia.voice.platform.forge.server.groups.command.GroupActions;
import su.galmetia.voice.platform.forge.server.groups.command.GroupsPlatform;

/**
 * Server side of the group GUI: on a state version change - or every
 * {@link #SAFETY_NET_TICKS} ticks as a safety net - every connected player
 * gets the filtered {@link GroupsState} pushed. Players whose encoded state
 * is unchanged since the last push are skipped.
 *
 * <p>{@link #handle} resolves the acting player to a {@link GroupActor},
 * drives {@link GroupActions} and answers with a translated {@link
 * GroupsResult}; a failed action pushes a fresh state immediately. Actions
 * are limited to {@link #MAX_ACTIONS_PER_SECOND} per player per second, and
 * a {@code REFRESH} is answered with a fresh state.
 */
public final class GroupsGuiService {
    private static final String PREFIX = "pv.addon.groups.";

    /** Upper bound of actions per player and second. */
    static final int MAX_ACTIONS_PER_SECOND = 8;

    /** Push interval in ticks when the version has not changed. */
    static final int SAFETY_NET_TICKS = 100;

    /** Every input the service needs from whatever hosts the GUI. */
    public interface Players {
        Collection<UUID> connected();

        boolean isConnected(UUID player);

        /** The actor behind a connected player, or null if there is none. */
        GroupActor actor(UUID player);

        /** Translates a key into the player's language. */
        String translate(UUID player, String key, Object... args);

        /** Pushes an already-encoded {@link GroupsState}. */
        void sendState(UUID player, byte[] encodedState);

        void sendResult(UUID player, GroupsResult result);
    }

    private final GroupsManager manager;
    private final GroupsPlatform platform;
    private final GroupActions actions;
    private final Players players;
    private final LongSupplier clock;
    private final Logger logger;

    private final Map<UUID, byte[]> lastSent = new HashMap<>();
    private final Map<UUID, Window> windows = new HashMap<>();
    private long lastVersion = -1;
    private int idleTicks;

    public GroupsGuiService(GroupsManager manager, GroupsPlatform platform, GroupsListener notifier, Players players,
                            LongSupplier clock, Logger logger) {
        this.manager = manager;
        this.platform = platform;
        this.actions = new GroupActions(manager, platform, notifier);
        this.players = players;
        this.clock = clock;
        this.logger = logger;
    }

    public void handle(UUID player, GroupsAction action) {
        if (action == null) return;
        if (!players.isConnected(player)) return;
        if (rateLimited(player)) return;
        GroupActor actor = players.actor(player);
        if (actor == null) return;

        if (action.type == GroupsAction.Type.REFRESH) {
            // Answers with a fresh state.
            push(player, true);
            return;
        }

        GroupActions.Outcome outcome;
        try {
            outcome = dispatch(actor, action);
        } catch (RuntimeException err) {
            // One bad action must not tear the server's game loop down.
            if (logger != null) logger.warn("Groups action {} of {} failed", action, player, err);
            outcome = null;
        }
        if (outcome == null) {
            // Unknown request type or a failed handler.
            players.sendResult(player, new GroupsResult(action.requestId, false, "error.unknown",
                    players.translate(player, groupsKey("error.unknown"))));
        } else {
            String key = outcome.key != null ? outcome.key : (outcome.ok ? "gui.done" : "error.unknown");
            players.sendResult(player, new GroupsResult(action.requestId, outcome.ok, key,
                    players.translate(player, groupsKey(key), outcome.args == null ? new Object[0] : outcome.args)));
        }
        // Success: the version tracking broadcasts the change anyway. Failure: push directly, so the client does not render a change nobody accepted.
        push(player, outcome == null || !outcome.ok);
    }

    private GroupActions.Outcome dispatch(GroupActor actor, GroupsAction action) {
        switch (action.type) {
            case CREATE:
                return actions.create(actor, action.name, emptyToNull(action.password), nodes(action.permissions),
                        action.persistent == null ? null : String.valueOf(action.persistent));
            case JOIN:
                return actions.join(actor, action.groupId, emptyToNull(action.password));
            case LEAVE:
                return actions.leave(actor);
            case INVITE:
                return actions.invite(actor, GroupActions.Target.byId(action.playerId));
            case KICK:
                return actions.kick(actor, GroupActions.Target.byId(action.playerId));
            case BAN:
                return actions.ban(actor, GroupActions.Target.byId(action.playerId));
            case UNBAN:
                return actions.unban(actor, GroupActions.Target.byId(action.playerId));
            case TRANSFER:
                return actions.transfer(actor, GroupActions.Target.byId(action.playerId));
            case DELETE:
                return actions.delete(actor);
            case UPDATE:
                return actions.update(actor, action.name == null ? null : action.name.trim(),
                        emptyToNull(action.password), action.clearPassword, action.persistent, action.permissions);
            default:
                return null;
        }
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    private static Set<String> nodes(List<String> permissions) {
        if (permissions == null) return null;
        Set<String> result = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (permission != null && !permission.trim().isEmpty()) result.add(permission.trim());
        }
        return result.isEmpty() ? null : result;
    }

    private boolean rateLimited(UUID player) {
        long now = clock.getAsLong();
        Window w = windows.get(player);
        if (w == null) {
            w = new Window();
            windows.put(player, w);
        }
        if (now - w.start >= 1000L || now < w.start) { // a clock jump back also restarts the window
            w.start = now;
            w.count = 0;
        }
        w.count++;
        return w.count > MAX_ACTIONS_PER_SECOND;
    }

    /** Sends the full state to a freshly connected client. */
    public void connected(UUID player) {
        lastSent.remove(player);
        push(player, true);
    }

    public void disconnected(UUID player) {
        lastSent.remove(player);
        windows.remove(player);
    }

    public void clear() {
        lastSent.clear();
        windows.clear();
    }

    /** Called once per server tick. */
    public void tick() {
        long version = manager.version();
        boolean changed = version != lastVersion;
        if (!changed && ++idleTicks < SAFETY_NET_TICKS) return;
        idleTicks = 0;
        lastVersion = version;

        Set<UUID> connected = new HashSet<>(players.connected());
        for (UUID uuid : connected) push(uuid, false);
        for (Iterator<UUID> it = lastSent.keySet().iterator(); it.hasNext(); ) {
            if (!connected.contains(it.next())) it.remove();
        }
        for (Iterator<UUID> it = windows.keySet().iterator(); it.hasNext(); ) {
            if (!connected.contains(it.next())) it.remove();
        }
    }

    private void push(UUID player, boolean force) {
        GroupActor actor = players.actor(player);
        if (actor == null || !players.isConnected(player)) {
            lastSent.remove(player);
            return;
        }
        GroupsState state = GroupsSnapshots.build(manager, platform.settings(), actor,
                id -> platform.onlinePlayer(id) != null);
        byte[] encoded = GroupsProtocol.encode(state);
        byte[] previous = lastSent.get(player);
        if (!force && previous != null && Arrays.equals(previous, encoded)) return;
        lastSent.put(player, encoded);
        players.sendState(player, encoded);
    }

    /** Players with a last pushed state. */
    List<UUID> trackedPlayers() {
        return new ArrayList<>(lastSent.keySet());
    }

    private static final class Window {
        long start;
        int count;
    }

    private static String groupsKey(String suffix) {
        return PREFIX + suffix;
    }
}
