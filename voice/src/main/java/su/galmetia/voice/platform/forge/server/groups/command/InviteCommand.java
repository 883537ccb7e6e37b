/*
 * Invites another online player into the sender's group. Completion offers only online players who
 * are not yet in it, and GroupActions performs the invite itself.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class InviteCommand extends SubCommand {

    InviteCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "invite";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        return me != null && maySee(source, "invite", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        // Only the second argument, the player name, is completed, e.g. "/groups invite Al" gives
        // args ["invite", "Al"].
        if (args.length != 2) {
            return Collections.emptyList();
        }
        Member me = memberOf(source);
        if (me == null) {
            return Collections.emptyList();
        }
        // Excludes players already in this group and the sender. Completion iterates only online
        // players, so a set of online members is enough for this check.
        Set<UUID> inThisGroup = me.group.onlineMembers();
        return playerNames(args[1], target -> !inThisGroup.contains(target.getId())
                && !target.equals(me.profile));
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // A missing name is passed to GroupActions as a null target, so that step is the one that
        // reports the missing argument.
        print(source, actions.invite(source, GroupActions.Target.byName(args.length > 1 ? args[1] : null)));
    }
}
