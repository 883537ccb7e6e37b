/*
 * Removes a fellow member from the sender's group. It is available to members who pass the "kick"
 * manage rule, which treats owners and other members separately, and completion offers the group's
 * other online members.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Collections;
import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class KickCommand extends SubCommand {

    KickCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "kick";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        // Completion-time check only; GroupActions.kick does its own checks on execution.
        return me != null && mayManage(source, "kick", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        // Only the target name, the second argument, is completed.
        if (args.length != 2) {
            return Collections.emptyList();
        }
        return otherMemberNames(source, args[1]);
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // A missing name becomes a null target, and GroupActions reports the error.
        print(source, actions.kick(source, GroupActions.Target.byName(args.length > 1 ? args[1] : null)));
    }
}
