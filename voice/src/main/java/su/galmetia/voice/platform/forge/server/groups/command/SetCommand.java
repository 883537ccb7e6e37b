/*
 * Changes one setting of the sender's group, chosen by a flag name. Completion first offers the
 * known flag names the sender holds permission for, then a value hint that depends on the flag.
 * Execution passes the flag and every remaining token on to GroupActions.set.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class SetCommand extends SubCommand {

    SetCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "set";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        Member me = memberOf(source);
        return me != null && mayManage(source, "set", me.owner);
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        // No suggestions until the flag position is reached.
        if (args.length < 2) {
            return Collections.emptyList();
        }
        String flag = args[1];
        // Flag names come from CreateFlags.KNOWN, filtered by a case-sensitive prefix and by the
        // sender's per-flag permission.
        if (args.length == 2) {
            List<String> result = new ArrayList<>();
            for (String name : CreateFlags.KNOWN) {
                if (name.startsWith(flag) && hasFlag(source, name)) {
                    result.add(name);
                }
            }
            return result;
        }
        // Once a flag is typed, value hints appear only if the sender holds that flag's
        // permission; an unknown flag falls to the default branch.
        if (!hasFlag(source, flag)) {
            return Collections.emptyList();
        }
        switch (flag) {
            case "name":
                return Collections.singletonList(source.translate("pv.addon.groups.arg.name"));
            case "password":
                // A password is one token, so its hint appears only at args.length 3.
                return args.length == 3
                    ? Collections.singletonList(source.translate("pv.addon.groups.arg.password"))
                    : Collections.emptyList();
            case "permissions":
                // Name and permissions hints repeat at every later position, because their values
                // may span several tokens.
                return Collections.singletonList(source.translate("pv.addon.groups.arg.permissions"));
            case "persistent":
                return args.length == 3 ? Arrays.asList("true", "false") : Collections.emptyList();
            default:
                return Collections.emptyList();
        }
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // Math.min keeps subList in range. "/groups set" gives flag null and values subList(1,1),
        // which is empty, while "/groups set name Foo Bar" gives flag "name" and values [Foo,
        // Bar].
        print(source, actions.set(source,
                args.length > 1 ? args[1] : null,
                Arrays.asList(args).subList(Math.min(2, args.length), args.length)));
    }
}
