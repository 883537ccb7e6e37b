/*
 * Clears one optional setting of the sender's group. Only the password and permissions flags are
 * supported, and completion shows only those the sender holds the flag permission for.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class UnsetCommand extends SubCommand {

    /**
     * The settings that can be cleared; other known flags such as name or persistent are not
     * offered here.
     */
    private static final List<String> FLAGS = Arrays.asList("password", "permissions");

    UnsetCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "unset";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        return me != null && mayManage(source, "unset", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        if (args.length != 2) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String flag : FLAGS) {
            // Prefix matching is case-sensitive, unlike player-name completion: "Pass" matches
            // nothing, while "pa" matches "password".
            if (flag.startsWith(args[1]) && hasFlag(source, flag)) {
                result.add(flag);
            }
        }
        return result;
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // Only args[1] is used; any further tokens are ignored, and a missing flag is passed as
        // null.
        print(source, actions.unset(source, args.length > 1 ? args[1] : null));
    }
}
