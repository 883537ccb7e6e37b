package su.galmetia.voice.platform.forge.server.groups;

import java.util.UUID;
import java.util.function.Predicate;

/**
 * Join gate for groups, without side effects.
 *
 * <p>A bypass (`join.all`, `join.*` or the wildcard `*`) skips the ban, the
 * group permission set and the password check alike; otherwise the order is
 * banned → group permission (any one entry suffices) → password.
 */
public final class GroupAccess {
    public enum Result {
        OK,
        BANNED,
        NO_PERMISSION,
        PASSWORD_MISSING,
        WRONG_PASSWORD,
    }

    private GroupAccess() {
    }

    public static Result checkJoin(Group group, UUID player, String password, Predicate<String> has) {
        boolean bypass = has.test(GroupPermissions.addon("join.all"))
                || has.test(GroupPermissions.addon("join.*"))
                || has.test(GroupPermissions.addon("*"));
        if (!bypass) {
            if (group.isBanned(player)) return Result.BANNED;
            if (!group.hasPermission(has)) return Result.NO_PERMISSION;
            String required = group.getPassword();
            if (required != null) {
                if (password == null) return Result.PASSWORD_MISSING;
                if (!required.equals(password)) return Result.WRONG_PASSWORD;
            }
        }
        return Result.OK;
    }
}
