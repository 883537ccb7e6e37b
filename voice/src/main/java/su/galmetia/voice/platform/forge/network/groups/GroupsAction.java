/*
 * An immutable value for one serverbound Groups command: a request id, a required type and
 * optional fields whose use depends on the type. The three factories build the common shapes and
 * leave every field they don't take as null or false. toString prints the id, type, group and
 * player, and shows only whether a password is present.
 */
package su.galmetia.voice.platform.forge.network.groups;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * A single Groups command sent by the client and handled on the server.
 */
@NestMembers(GroupsAction.Type.class)
public final class GroupsAction {
    @NestHost(GroupsAction.class)
    public enum Type {
        REFRESH,
        CREATE,
        /** {@link #groupId} is the target group. */
        JOIN,
        LEAVE,
        INVITE,
        KICK,
        BAN,
        UNBAN,
        TRANSFER,
        DELETE,
        UPDATE
    }

    /**
     * Stored as given, with no range or uniqueness check.
     */
    public final int requestId;
    public final Type type;
    public final UUID groupId;
    public final UUID playerId;
    public final String name;
    public final String password;
    public final boolean clearPassword;
    /**
     * Boxed, so null is a third value apart from true and false; every factory here passes null.
     */
    public final Boolean persistent;
    public final List<String> permissions;

    public GroupsAction(
            int requestId,
            Type type,
            UUID groupId,
            UUID playerId,
            String name,
            String password,
            boolean clearPassword,
            Boolean persistent,
            List<String> permissions
    ) {
        this.requestId = requestId;
        // The type is the only argument checked; a null type throws NullPointerException before
        // any field is set.
        this.type = Objects.requireNonNull(type);
        this.groupId = groupId;
        this.playerId = playerId;
        this.name = name;
        this.password = password;
        this.clearPassword = clearPassword;
        this.persistent = persistent;
        // A null list stays null; any other list is held as an unmodifiable view, so callers can't
        // change it through this field.
        this.permissions = permissions == null ? null : Collections.unmodifiableList(permissions);
    }

    public static GroupsAction simple(int requestId, Type type) {
        return new GroupsAction(requestId, type, null, null, null, null, false, null, null);
    }

    public static GroupsAction player(int requestId, Type type, UUID playerId) {
        return new GroupsAction(requestId, type, null, playerId, null, null, false, null, null);
    }

    public static GroupsAction join(int requestId, UUID groupId, String password) {
        return new GroupsAction(requestId, Type.JOIN, groupId, null, null, password, false, null, null);
    }

    @Override
    public String toString() {
        // Name and permissions are left out. For example, join(7, g, "x") prints GroupsAction{7
        // JOIN group=g password=***}.
        return "GroupsAction{" + requestId + " " + type + (groupId != null ? " group=" + groupId : "")
                + (playerId != null ? " player=" + playerId : "")
                + (password != null ? " password=***" : "") + "}";
    }
}
