/*
 * Hands ownership of the sender's group to another online member. It is offered to members who
 * pass the "transfer" manage rule, and completion lists the other online members of the group.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Collections;
import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class TransferCommand extends SubCommand {

    TransferCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "transfer";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        // Completion-time check only; GroupActions.transfer checks again on execution.
        return me != null && mayManage(source, "transfer", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        if (args.length != 2) {
            return Collections.emptyList();
        }
        // The sender is excluded, so ownership cannot be offered back to oneself.
        return otherMemberNames(source, args[1]);
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // A missing name becomes a null target, and GroupActions reports the error.
        print(source, actions.transfer(source, GroupActions.Target.byName(args.length > 1 ? args[1] : null)));
    }
}
