/*
 * Lists the groups the caller may see. execute repeats the permission check, filters the manager's
 * groups through GroupRules.browseVisible for this source, and sends one entry per group between
 * two divider lines. When nothing is visible it sends a single empty message instead, and the
 * source itself serves as the translator of every line.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupRules;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/** {@code /groups browse} (also bare {@code /groups}): the visible groups, each with a join button. */
final class BrowseCommand extends SubCommand {

    BrowseCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "browse";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        return GroupActions.mayBrowse(source);
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // Checked again here instead of relying on the caller to have asked canExecute first.
        if (!canExecute(source)) {
            noPermission(source, "browse");
            return;
        }
        List<Group> groups = GroupRules.browseVisible(manager.groups(), source);
        // Returning before the first divider means an empty result never shows two bare dividers.
        if (groups.isEmpty()) {
            msg(source, "command.browse.empty");
            return;
        }
        divider(source);
        for (Group group : groups) {
            // Each entry carries its own join button, built for the group's password state.
            source.send(GroupComponents.browseEntry(group, source));
        }
        divider(source);
    }
}
