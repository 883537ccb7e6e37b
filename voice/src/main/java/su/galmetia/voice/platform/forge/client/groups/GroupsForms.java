package su.galmetia.voice.platform.forge.client.groups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import su.galmetia.voice.platform.forge.network.groups.GroupsAction;

/**
 * Value transforms between form fields and a {@link GroupsAction}: blank-to-null, the
 * comma-separated permission list, and each action builder.
 */
public final class GroupsForms {

    private GroupsForms() {}

    /** The trimmed text, or null for null or blank text. */
    public static String blankToNull(final String text) {
        if (text == null) return null;
        final String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Parses a comma- or semicolon-separated permission list; blank parts and duplicates are dropped. */
    public static List<String> parsePermissions(final String text) {
        if (text == null) return Collections.emptyList();

        final Set<String> permissions = new LinkedHashSet<>();
        for (final String part : text.split("[,;]")) {
            final String permission = part.trim();
            if (!permission.isEmpty()) permissions.add(permission);
        }
        return new ArrayList<>(permissions);
    }

    /** Renders a permission list back into its comma-separated form. */
    public static String formatPermissions(final List<String> permissions) {
        return permissions == null ? "" : String.join(", ", permissions);
    }

    /**
     * Builds the CREATE action. Fields the {@code can*} flags disallow are sent as absent, as are a blank
     * name, an empty password, a non-persistent flag and an empty permission list.
     */
    public static GroupsAction create(
            final int requestId,
            final String name,
            final String password,
            final boolean persistent,
            final String permissions,
            final boolean canName,
            final boolean canPassword,
            final boolean canPersistent,
            final boolean canPermissions
    ) {
        final List<String> permissionList = canPermissions ? parsePermissions(permissions) : Collections.emptyList();

        return new GroupsAction(
                requestId, GroupsAction.Type.CREATE, null, null,
                canName ? blankToNull(name) : null,
                canPassword && password != null && !password.isEmpty() ? password : null,
                false,
                canPersistent && persistent ? Boolean.TRUE : null,
                permissionList.isEmpty() ? null : permissionList
        );
    }

    /** Builds the JOIN action; the password is sent only when non-empty. */
    public static GroupsAction join(final int requestId, final UUID groupId, final String password) {
        return GroupsAction.join(requestId, groupId, password != null && !password.isEmpty() ? password : null);
    }

    /** Renames the group; a blank name is sent as absent. */
    public static GroupsAction rename(final int requestId, final String name) {
        return new GroupsAction(requestId, GroupsAction.Type.UPDATE, null, null, blankToNull(name), null, false, null, null);
    }

    /** Replaces the join password; an empty one is sent as absent. */
    public static GroupsAction setPassword(final int requestId, final String password) {
        return new GroupsAction(
                requestId, GroupsAction.Type.UPDATE, null, null, null,
                password != null && !password.isEmpty() ? password : null,
                false, null, null
        );
    }

    /** Clears the join password. */
    public static GroupsAction clearPassword(final int requestId) {
        return new GroupsAction(requestId, GroupsAction.Type.UPDATE, null, null, null, null, true, null, null);
    }

    /** Sets whether the group is persistent. */
    public static GroupsAction setPersistent(final int requestId, final boolean persistent) {
        return new GroupsAction(requestId, GroupsAction.Type.UPDATE, null, null, null, null, false, persistent, null);
    }

    /** Replaces the permission list. */
    public static GroupsAction setPermissions(final int requestId, final String permissions) {
        return new GroupsAction(
                requestId, GroupsAction.Type.UPDATE, null, null, null, null, false, null,
                parsePermissions(permissions)
        );
    }

    /**
     * Whether the trimmed name length lies within {@code min} and {@code max}. A blank name always passes.
     */
    public static boolean nameLengthOk(
            final String name,
            final int min,
            final int max
    ) {
        final String trimmed = blankToNull(name);
        if (trimmed == null) return true;
        return trimmed.length() >= min && trimmed.length() <= max;
    }
}
