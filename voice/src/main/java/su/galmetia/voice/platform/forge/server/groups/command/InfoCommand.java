/*
 * Shows the sender details of their own group between two divider lines. It is open only to group
 * members who pass the visibility rule for "info", which checks owners and other members
 * separately.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class InfoCommand extends SubCommand {

    InfoCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "info";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        // Completion-time check; it sends nothing, unlike the execute path below.
        Member me = memberOf(source);
        return me != null && maySee(source, "info", me.owner);
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // requireMember has already told the sender why when this is null.
        Member me = requireMember(source);
        if (me == null) {
            return;
        }
        if (!maySee(source, "info", me.owner)) {
            // The permission named in the error matches the sender's role: "info.owner" for the
            // group owner and "info.member" for anyone else.
            noPermission(source, me.owner ? "info.owner" : "info.member");
            return;
        }

        divider(source);
        send(source, GroupComponents.describe(me.group, me.profile, manager, platform, source));
        divider(source);
    }
}
