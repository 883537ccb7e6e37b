/*
 * Lets any group member leave their current group; GroupActions.leave does the work and produces
 * the reply.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class LeaveCommand extends SubCommand {

    LeaveCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "leave";
    }

    // No addon permission gates leaving: every member can always walk away.
    @Override
    boolean canExecute(GroupsCommandSource source) {
        return memberOf(source) != null;
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // Arguments after "leave" are ignored.
        print(source, actions.leave(source));
    }
}
