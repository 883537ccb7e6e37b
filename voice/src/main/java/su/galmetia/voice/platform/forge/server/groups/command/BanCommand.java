/*
 * Runs the ban subcommand. It is offered only to a caller who is in a group and passes mayManage
 * for "ban" with their owner flag. It suggests player names for the target word, and execute hands
 * the named target to the shared actions and prints their result.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Collections;
import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class BanCommand extends SubCommand {

    BanCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "ban";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        return me != null && mayManage(source, "ban", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        // args[0] is the subcommand word, so names are suggested only while the second word, the
        // target, is being typed.
        if (args.length != 2) {
            return Collections.emptyList();
        }
        Member me = memberOf(source);
        if (me == null) {
            return Collections.emptyList();
        }
        // Leaves out players already banned from the caller's group and the caller themselves, so
        // neither can be offered as a target.
        return playerNames(args[1], target -> !me.group.isBanned(target.getId()) && !target.equals(me.profile));
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // A missing name becomes a null target instead of an out-of-range index, so actions.ban
        // decides what to say when no player was named.
        print(source, actions.ban(source, GroupActions.Target.byName(args.length > 1 ? args[1] : null)));
    }
}
