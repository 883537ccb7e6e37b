/*
 * Creates a group from the flag words typed after create. CreateFlags.parse reads them from
 * args[1] on. A null result, from a stray word before the first flag or a flag without a value,
 * gives the usage message, and otherwise the strings go to actions.create, whose outcome is
 * printed.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Map;

import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/** {@code /groups create [name <name>] [password <password>] [permissions <nodes>] [persistent <true|false>]} */
final class CreateCommand extends SubCommand {

    CreateCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "create";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        return has(source, "create");
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // Example: "create name Night Crew password pw" gives name "Night Crew" and password "pw",
        // because a value runs up to the next known flag word.
        Map<String, String> flags = CreateFlags.parse(args, 1);
        if (flags == null) {
            msg(source, "command.create.error.usage");
            return;
        }
        String permissions = flags.get("permissions");
        // Flags not typed arrive as null. Permissions are split on commas and spaces into a set,
        // and persistent stays text so actions.create judges its value.
        print(source, actions.create(source, flags.get("name"), flags.get("password"),
                permissions == null ? null : CreateFlags.splitNodes(permissions), flags.get("persistent")));
    }
}
