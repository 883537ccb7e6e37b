/*
 * Stand-in for Brigadier (not served here): a small working command tree, parser and suggester.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses [input] down the tree (checking requirements) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments);
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        // Takes the first child, in tree order, whose words parse; Brigadier instead tries every
        // child and ranks the candidates.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (!read(child, reader, parsed)) continue;
            if (!reader.canRead()) {
                arguments.putAll(parsed);
                return child;
            }
            if (reader.peek() != ' ') continue;
            reader.skip();
            CommandNode<S> target = child.getRedirect() != null ? child.getRedirect() : child;
            CommandNode<S> result = parse(target, reader, source, parsed);
            if (result != null) {
                arguments.putAll(parsed);
                return result;
            }
        }
        return null;
    }

    /** Reads [child]'s literal or argument at the cursor into [parsed]; false when it does not match. */
    private boolean read(CommandNode<S> child, StringReader reader, Map<String, Object> parsed) {
        try {
            if (child instanceof LiteralCommandNode<S> literal) {
                return reader.readUnquotedString().equals(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                parsed.put(argument.getName(), argument.getType().parse(reader));
            }
            return true;
        } catch (CommandSyntaxException e) {
            return false;
        }
    }

    /** Suggestions for the last word of [input] (or the rest, for a greedy argument). */
    public List<Suggestion> getCompletionSuggestions(String input, S source) {
        // Takes raw input and returns a plain list, where Brigadier's getCompletionSuggestions
        // takes ParseResults and returns a CompletableFuture of Suggestions.
        List<Suggestion> suggestions = new ArrayList<>();
        suggest(root, new StringReader(input), source, new HashMap<>(), suggestions);
        return suggestions;
    }

    private void suggest(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, List<Suggestion> out) {
        int start = reader.getCursor();
        boolean lastWord = reader.getRemaining().indexOf(' ') < 0;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            boolean greedy = child instanceof ArgumentCommandNode<S, ?> argument && argument.getType().isGreedy();
            if (lastWord || greedy) {
                SuggestionsBuilder builder = new SuggestionsBuilder(reader.getString(), start);
                CommandContext<S> context = new CommandContext<>(source, reader.getString(), arguments);
                if (child instanceof LiteralCommandNode<S> literal) {
                    // The literal is compared as written; Brigadier lowercases the literal before
                    // matching it against the lowercased remainder.
                    if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) builder.suggest(literal.getLiteral());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        if (argument.getCustomSuggestions() != null) argument.getCustomSuggestions().getSuggestions(context, builder);
                        else argument.getType().listSuggestions(context, builder);
                    } catch (CommandSyntaxException ignored) {
                        // no suggestions from a failing provider
                    }
                }
                out.addAll(builder.build().getList());
            }
            if (lastWord || greedy) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (!read(child, reader, parsed)) continue;
            if (!reader.canRead() || reader.peek() != ' ') continue;
            reader.skip();
            suggest(child.getRedirect() != null ? child.getRedirect() : child, reader, source, parsed, out);
        }
        reader.setCursor(start);
    }
}
