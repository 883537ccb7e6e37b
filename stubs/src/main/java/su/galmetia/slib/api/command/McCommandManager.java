/*
 * Stand-in for the voice host's command registration (the host is not served here): Brigadier
 * commands registered by addons, run and completed for a command source.
 */
package su.galmetia.slib.api.command;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.LiteralCommandNode;

import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.slib.api.command.brigadier.McBrigadierSource;

public final class McCommandManager {
    private final CommandDispatcher<McBrigadierSource> dispatcher = new CommandDispatcher<>();

    public void register(LiteralCommandNode<McBrigadierSource> command) {
        dispatcher.getRoot().addChild(command);
    }

    public void unregister(String name) {
        dispatcher.getRoot().removeChild(name);
    }

    /** Runs a typed command line (without the leading slash); a syntax error is sent to the source. */
    public void execute(McCommandSource source, String input) {
        try {
            dispatcher.execute(input, new McBrigadierSource(source));
        } catch (CommandSyntaxException e) {
            source.sendMessage(McTextComponent.literal(e.getMessage()));
        }
    }

    public List<Suggestion> suggest(McCommandSource source, String input) {
        return dispatcher.getCompletionSuggestions(input, new McBrigadierSource(source));
    }
}
