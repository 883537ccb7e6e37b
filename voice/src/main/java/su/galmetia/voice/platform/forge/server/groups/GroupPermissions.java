package su.galmetia.voice.platform.forge.server.groups;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The groups permission nodes. Operators pass every node; the nodes in
 * {@code EVERYONE} are open to all players.
 */
public final class GroupPermissions {
    public static final String PREFIX = "pv.addon.groups.";

    private static final Set<String> EVERYONE;

    static {
        Set<String> nodes = new HashSet<>();
        nodes.add("pv.activation.groups");
        for (String sub : Arrays.asList(
                "browse",
                "create",
                "join",
                "leave",
                "invite.owner",
                "invite.member",
                "info.owner",
                "info.member",
                "set.owner",
                "unset.owner",
                "delete.owner",
                "transfer.owner",
                "kick.owner",
                "ban.owner",
                "flag.name",
                "flag.password")) {
            nodes.add(node(sub));
        }
        EVERYONE = Collections.unmodifiableSet(nodes);
    }

    private GroupPermissions() {
    }

    /** An addon node by its part behind the prefix. */
    public static String addon(String sub) {
        return node(sub);
    }

    /** Whether {@code node} is granted ({@code op} always qualifies). */
    public static boolean has(String node, boolean op) {
        return op || EVERYONE.contains(node);
    }

    private static String node(String sub) {
        return PREFIX + sub;
    }
}
