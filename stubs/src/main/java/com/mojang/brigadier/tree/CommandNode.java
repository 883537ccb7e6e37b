/*
 * Stand-in for Brigadier (not served here): a small working command tree, parser and suggester.
 */
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        // literals are tried before arguments
        List<CommandNode<S>> ordered = new ArrayList<>();
        children.values().stream().filter(LiteralCommandNode.class::isInstance).forEach(ordered::add);
        // Brigadier's own getChildren keeps plain insertion order without this split.
        children.values().stream().filter(node -> !(node instanceof LiteralCommandNode)).forEach(ordered::add);
        return ordered;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds [node]; a node of the same name gets the new node's children merged in. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
        } else {
            // The new node's command is dropped in a merge, whereas Brigadier copies a non-null
            // one onto the existing node.
            node.getChildren().forEach(existing::addChild);
        }
    }

    public void removeChild(String name) {
        children.remove(name);
    }
}
