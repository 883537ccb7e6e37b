/*
 * Deletes the caller's group. canExecute requires membership and mayManage for "delete" with the
 * owner flag, and execute prints what actions.delete returns.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class DeleteCommand extends SubCommand {

    DeleteCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "delete";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        return me != null && mayManage(source, "delete", me.owner);
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        print(source, actions.delete(source));
    }
}
