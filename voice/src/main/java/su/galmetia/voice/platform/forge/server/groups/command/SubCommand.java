package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupPermissions;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupRules;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/**
 * One {@code /groups <name>} child command.
 */
abstract class SubCommand {

    /** The sender's profile together with the group they belong to. */
    static final class Member {

        final GroupProfile profile;
        final Group group;
        final boolean owner;

        Member(GroupProfile profile, Group group) {
            this.profile = profile;
            this.group = group;
            this.owner = group.isOwner(profile.getId());
        }
    }

    final GroupsManager manager;
    final GroupsPlatform platform;
    final GroupsNotifier notifier;
    final GroupActions actions;

    SubCommand(GroupsManager manager, GroupsPlatform platform, GroupsNotifier notifier) {
        this.manager = manager;
        this.platform = platform;
        this.notifier = notifier;
        this.actions = new GroupActions(manager, platform, notifier);
    }

    /** The first argument that selects this sub-command, e.g. {@code "create"}. */
    abstract String name();

    /** Runs the sub-command. */
    abstract void execute(GroupsCommandSource source, String[] args);

    /** True if {@code source} may run this sub-command; it is hidden from tab completion otherwise. */
    abstract boolean canExecute(GroupsCommandSource source);

    /** Tab-completion candidates. */
    List<String> suggest(GroupsCommandSource source, String[] args) {
        return Collections.emptyList();
    }

    /** Raw permission check. */
    static boolean has(GroupsCommandSource source, String sub) {
        return GroupRules.has(source, sub);
    }

    static boolean hasFlag(GroupsCommandSource source, String flag) {
        return GroupRules.hasFlag(source, flag);
    }

    static boolean mayManage(GroupsCommandSource source, String base, boolean owner) {
        return GroupRules.mayManage(source, base, owner);
    }

    static boolean maySee(GroupsCommandSource source, String base, boolean owner) {
        return GroupRules.maySee(source, base, owner);
    }

    /** Translates the addon key and sends it to {@code source}. */
    static void msg(GroupsCommandSource source, String key, Object... args) {
        source.send(new ChatComponentText(source.translate(groupsKey(key), args)));
    }

    static void print(GroupsCommandSource source, GroupActions.Outcome outcome) {
        if (outcome.playerOnly) {
            playerOnly(source);
        } else if (outcome.key != null) {
            msg(source, outcome.key, outcome.args);
        }
    }

    static void noPermission(GroupsCommandSource source, String sub) {
        msg(source, "error.no_permission", GroupPermissions.addon(sub));
    }

    static void playerOnly(GroupsCommandSource source) {
        source.send(new ChatComponentText(source.translate("pv.error.player_only_command")));
    }

    static void divider(GroupsCommandSource source) {
        source.send(GroupComponents.divider(source));
    }

    /** Sends {@code lines} in order. */
    static void send(GroupsCommandSource source, List<IChatComponent> lines) {
        for (IChatComponent line : lines) {
            source.send(line);
        }
    }

    /**
     * The sender as a group member, or {@code null} after telling them they are not a player or not
     * in a group.
     */
    Member requireMember(GroupsCommandSource source) {
        GroupProfile profile = source.profile();
        if (profile == null) {
            playerOnly(source);
            return null;
        }
        Group group = manager.groupOf(profile.getId());
        if (group == null) {
            msg(source, "error.not_in_group");
            return null;
        }
        return new Member(profile, group);
    }

    /** As {@link #requireMember} but yields {@code null} without sending any error. */
    Member memberOf(GroupsCommandSource source) {
        GroupProfile profile = source.profile();
        if (profile == null) {
            return null;
        }
        Group group = manager.groupOf(profile.getId());
        return group == null ? null : new Member(profile, group);
    }

    /** Names of the sender's online fellow members that start with {@code partial}; none outside a group. */
    List<String> otherMemberNames(GroupsCommandSource source, String partial) {
        Member me = memberOf(source);
        if (me == null) {
            return Collections.emptyList();
        }
        Set<UUID> online = me.group.onlineMembers();
        return playerNames(partial, target -> online.contains(target.getId())
                && !target.equals(me.profile));
    }

    /**
     * Names of online players that pass {@code extra} and start with {@code partial}, ignoring case.
     */
    List<String> playerNames(String partial, Predicate<GroupProfile> extra) {
        String needle = partial.toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (GroupProfile target : platform.onlinePlayers()) {
            if (extra.test(target) && target.getName().toLowerCase(Locale.ROOT).startsWith(needle)) {
                names.add(target.getName());
            }
        }
        return names;
    }

    private static String groupsKey(String key) {
        return "pv.addon.groups." + key;
    }
}
