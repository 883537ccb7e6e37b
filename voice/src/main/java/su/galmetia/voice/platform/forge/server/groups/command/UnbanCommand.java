/*
 * Lifts a ban from the sender's group. Access uses the same "ban" manage rule as banning, and
 * completion lists names from the group's ban list rather than from online players.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class UnbanCommand extends SubCommand {

    UnbanCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "unban";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        // Uses the "ban" permission base, so whoever may ban may also unban; there is no separate
        // "unban" rule here.
        return me != null && mayManage(source, "ban", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        if (args.length != 2) {
            return Collections.emptyList();
        }
        Member me = memberOf(source);
        if (me == null) {
            return Collections.emptyList();
        }
        String needle = args[1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        // Iterates the ban list, so banned players who are offline are still completed. Matching
        // ignores case ("al" matches "Alex"), and the sender's own profile is skipped.
        for (GroupProfile banned : me.group.getBanned()) {
            if (!banned.equals(me.profile) && banned.getName().toLowerCase(Locale.ROOT).startsWith(needle)) {
                names.add(banned.getName());
            }
        }
        return names;
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // A missing name becomes a null target, and GroupActions reports the error.
        print(source, actions.unban(source, GroupActions.Target.byName(args.length > 1 ? args[1] : null)));
    }
}
