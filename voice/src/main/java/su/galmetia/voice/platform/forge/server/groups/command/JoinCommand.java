/*
 * Lets a player join a group by its UUID, with an optional password. Completion shows translated
 * placeholder hints instead of real values, and asks for a password only when the named group
 * exists and has one set.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

final class JoinCommand extends SubCommand {

    JoinCommand(GroupsManager groups, GroupsPlatform platform, GroupsNotifier notifier) {
        super(groups, platform, notifier);
    }

    @Override
    String name() {
        return "join";
    }

    @Override
    boolean canExecute(GroupsCommandSource source) {
        // Gated only by the "join" permission, not by membership, so players already in a group
        // still see this command.
        return has(source, "join");
    }

    @Override
    List<String> suggest(GroupsCommandSource source, String[] args) {
        if (!canExecute(source)) {
            return Collections.emptyList();
        }
        // Second argument: a translated hint for the group UUID, since group IDs are not listed.
        if (args.length == 2) {
            return Collections.singletonList(source.translate("pv.addon.groups.arg.groups_uuid"));
        }
        // Third argument: the password hint appears only when args[1] parses as a UUID and names
        // an existing group with a password. A malformed UUID gives no suggestion instead of an
        // error.
        if (args.length == 3) {
            UUID id;
            try {
                id = UUID.fromString(args[1]);
            } catch (IllegalArgumentException e) {
                return Collections.emptyList();
            }
            Group target = manager.group(id);
            if (target != null && target.getPassword() != null) {
                return Collections.singletonList(source.translate("pv.addon.groups.arg.password"));
            }
        }
        return Collections.emptyList();
    }

    @Override
    void execute(GroupsCommandSource source, String[] args) {
        // The group id and the password become null when they are omitted; GroupActions.join
        // handles both cases.
        print(source, actions.join(source,
                args.length > 1 ? args[1] : null,
                args.length > 2 ? args[2] : null));
    }
}
