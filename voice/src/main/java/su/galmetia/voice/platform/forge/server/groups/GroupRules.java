package su.galmetia.voice.platform.forge.server.groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The groups permission rules:
 *
 * <ul>
 *   <li><b>browse</b> - {@code browse}. Without {@code browse.all/.*}, only
 *       groups whose permission set the actor passes are visible; groups with
 *       an empty permission set are visible to everyone.
 *   <li><b>manage</b> - {@code .owner} for the owner, or {@code .all}, or
 *       {@code .*}.
 *   <li><b>see</b> - {@code .*}, {@code .member}, or {@code .owner} for the
 *       owner.
 *   <li><b>flags</b> - {@code flag.*}.
 * </ul>
 */
public final class GroupRules {
    private GroupRules() {
    }

    public static boolean has(GroupActor actor, String sub) {
        return actor.hasPermission(GroupPermissions.addon("*"))
                || actor.hasPermission(GroupPermissions.addon(sub));
    }

    public static boolean hasFlag(GroupActor actor, String flag) {
        return has(actor, flagNode(flag));
    }

    public static boolean mayManage(GroupActor actor, String prefix, boolean owner) {
        return (owner && has(actor, ownerNode(prefix))) || has(actor, allNode(prefix)) || has(actor, wildcardNode(prefix));
    }

    /**
     * Whether the actor may see a group (info view): the wildcard node, the
     * member node, or the owner node for the owner.
     */
    public static boolean maySee(GroupActor actor, String prefix, boolean owner) {
        return has(actor, wildcardNode(prefix)) || has(actor, memberNode(prefix)) || (owner && has(actor, ownerNode(prefix)));
    }

    /**
     * The groups visible to the actor: the browse node first, then either the
     * bypass ({@code browse.all/.*}) or the group's own permission set - the
     * same check as joining. Sorted as {@link #BROWSE_ORDER} decides.
     */
    public static List<Group> browseVisible(Collection<Group> groups, GroupActor actor) {
        if (!has(actor, "browse")) return Collections.emptyList();
        boolean bypass = has(actor, "browse.all") || has(actor, "browse.*");
        List<Group> visible = new ArrayList<>();
        for (Group group : groups) {
            if (bypass || group.hasPermission(actor::hasPermission)) visible.add(group);
        }
        Collections.sort(visible, BROWSE_ORDER);
        return visible;
    }

    /** More online members first, then name, then id for a total order. */
    public static final Comparator<Group> BROWSE_ORDER = new Comparator<Group>() {
        @Override
        public int compare(Group a, Group b) {
            int byOnline = Integer.compare(b.onlineCount(), a.onlineCount());
            if (byOnline != 0) return byOnline;
            int byName = a.getName().compareToIgnoreCase(b.getName());
            return byName != 0 ? byName : a.getId().compareTo(b.getId());
        }
    };

    private static String flagNode(String flag) {
        return "flag." + flag;
    }

    private static String ownerNode(String prefix) {
        return prefix + ".owner";
    }

    private static String allNode(String prefix) {
        return prefix + ".all";
    }

    private static String wildcardNode(String prefix) {
        return prefix + ".*";
    }

    private static String memberNode(String prefix) {
        return prefix + ".member";
    }
}
