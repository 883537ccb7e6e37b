/*
 * Routes /groups to a table of sub-command handlers keyed by their first argument. The constructor
 * creates one GroupsNotifier shared by every handler and registers them in a LinkedHashMap, so
 * registration order sets the order of tab completions and of the names listed in the
 * unknown-subcommand error. Execution and suggestion both convert the platform sender with
 * platform.source and then run the client-support check. A player blocked by that check gets the
 * error on execute and an empty list on completion; a source with a null profile skips the check.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/**
 * {@code /groups} — {@code /groups <subcommand> [args...]} dispatcher on Forge.
 */
public final class GroupsCommand extends CommandBase {

    private final GroupsPlatform platform;
    /**
     * Keyed by SubCommand.name(); registering a second handler with the same name replaces the
     * first, and the map keeps the first one's position.
     */
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public GroupsCommand(GroupsManager groups, GroupsPlatform platform) {
        this.platform = platform;

        GroupsNotifier notifier = new GroupsNotifier(platform);
        register(new BrowseCommand(groups, platform, notifier));
        register(new CreateCommand(groups, platform, notifier));
        register(new JoinCommand(groups, platform, notifier));
        register(new LeaveCommand(groups, platform, notifier));
        register(new InviteCommand(groups, platform, notifier));
        register(new InfoCommand(groups, platform, notifier));
        register(new SetCommand(groups, platform, notifier));
        register(new UnsetCommand(groups, platform, notifier));
        register(new DeleteCommand(groups, platform, notifier));
        register(new TransferCommand(groups, platform, notifier));
        register(new KickCommand(groups, platform, notifier));
        register(new BanCommand(groups, platform, notifier));
        register(new UnbanCommand(groups, platform, notifier));
    }

    /**
     * Must run only from the constructor so the map is complete before any command or completion
     * arrives.
     */
    private void register(SubCommand subCommand) {
        subCommands.put(subCommand.name(), subCommand);
    }

    @Override
    public String func_71517_b() {
        return "groups";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/groups";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Wraps the platform sender as a GroupsCommandSource and delegates to execute.
        execute(platform.source(sender), args);
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Wraps the platform sender as a GroupsCommandSource and delegates to suggest.
        return suggest(platform.source(sender), args);
    }

    public void execute(GroupsCommandSource source, String[] args) {
        // The client-support check runs before argument parsing, so a blocked player gets only
        // that error, even for an unknown sub-command.
        GroupActions.Outcome blocked = clientError(source);
        if (blocked != null) {
            SubCommand.print(source, blocked);
            return;
        }

        if (args.length == 0) {
            // Bare /groups opens the group browser.
            subCommands.get("browse").execute(source, args);
            return;
        }

        // Lookup is exact and case-sensitive: "Join" does not match "join" and falls through to
        // the unknown-subcommand error. Handlers receive the full array, with their own name still
        // at args[0].
        SubCommand subCommand = subCommands.get(args[0]);
        if (subCommand != null) {
            subCommand.execute(source, args);
        } else {
            // Lists every registered name in registration order, e.g. "browse, create, join, ...",
            // whether or not the sender may run them.
            SubCommand.msg(source, "error.unknown_subcommand", String.join(", ", subCommands.keySet()));
        }
    }

    /**
     * Returns null for a source without a profile, so non-player sources are never blocked here;
     * players are checked against their client's addon support, with "error." as the key prefix.
     */
    private GroupActions.Outcome clientError(GroupsCommandSource source) {
        GroupProfile sender = source.profile();
        return sender == null ? null
                : GroupActions.clientError(platform.clientSupport(sender.getId()), "error.");
    }

    public List<String> suggest(GroupsCommandSource source, String[] args) {
        if (clientError(source) != null) {
            return Collections.emptyList();
        }

        // Completes the sub-command name itself, case-sensitively by prefix, and hides handlers
        // the sender cannot run. For example, "in" yields ["invite", "info"] in that order when
        // both pass canExecute.
        if (args.length <= 1) {
            String partial = args.length == 0 ? "" : args[0];
            List<String> names = new ArrayList<>();
            for (SubCommand subCommand : subCommands.values()) {
                if (subCommand.name().startsWith(partial) && subCommand.canExecute(source)) {
                    names.add(subCommand.name());
                }
            }
            return names;
        }

        // Deeper arguments go to the named handler without a canExecute check at this level, so
        // each handler's suggest decides what to offer; an unknown name gives no suggestions.
        SubCommand subCommand = subCommands.get(args[0]);
        return subCommand == null ? Collections.emptyList() : subCommand.suggest(source, args);
    }

}
