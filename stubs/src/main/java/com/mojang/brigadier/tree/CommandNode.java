// Stand-in for Brigadier's command tree node: a small working replacement (root, literal or argument node).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /**
     * @param name  the literal word or the argument name ("" for the root)
     * @param type  the argument type, null for a literal or the root
     */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    /** Literal children first, then argument children, each in the order added. */
    public Collection<CommandNode<S>> getChildren() {
        // Brigadier keeps insertion order; this stub puts literals before arguments.
        Collection<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c.isLiteral()) out.add(c);
        for (CommandNode<S> c : children.values()) if (!c.isLiteral()) out.add(c);
        return out;
    }

    public CommandNode<S> getChild(String literal) {
        // Brigadier finds any child by this name; here only literal children.
        return children.get(key(literal, null));
    }

    /** Adds a child; a child with the same name and kind is merged (its command replaces, its children are added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(key(node.name, node.type));
        if (existing == null) {
            children.put(key(node.name, node.type), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandChild : node.children.values()) existing.addChild(grandChild);
    }

    private static String key(String name, ArgumentType<?> type) {
        // Brigadier keys children by name alone; here a literal and an argument sharing a name
        // stay separate.
        return (type == null ? "literal:" : "argument:") + name;
    }
}
