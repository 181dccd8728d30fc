// Stand-in for Brigadier's CommandDispatcher: a small working replacement that parses typed input and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the whole input (no leading slash) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, true);
        if (parse.error != null) throw parse.error;
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    /**
     * The suggestions for the last (partly typed) word of the input, from the literals and the
     * argument suggestion providers at that place.
     */
    public List<String> standinSuggestions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        String head = lastSpace < 0 ? "" : input.substring(0, lastSpace);
        String partial = input.substring(lastSpace + 1);
        List<String> out = new ArrayList<>();
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (!head.isEmpty()) {
            Parse<S> parse = parse(head, false);
            if (parse.node == null) return out;
            node = parse.node;
            arguments = parse.arguments;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) {
                if (child.getName().startsWith(partial)) out.add(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    Suggestions s = child.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(partial)).join();
                    out.addAll(s.standinTexts());
                } catch (CommandSyntaxException e) {
                    // no suggestions from a provider that fails
                }
            }
        }
        return out;
    }

    private static final class Parse<S> {
        CommandNode<S> node;
        Map<String, Object> arguments;
        CommandSyntaxException error;
    }

    private Parse<S> parse(String input, boolean executable) {
        Parse<S> result = new Parse<>();
        Object outcome = walk(root, new StringReader(input), new LinkedHashMap<>(), true, executable);
        if (outcome instanceof CommandSyntaxException e) {
            result.error = e;
        } else {
            @SuppressWarnings("unchecked")
            Object[] found = (Object[]) outcome;
            @SuppressWarnings("unchecked")
            CommandNode<S> node = (CommandNode<S>) found[0];
            @SuppressWarnings("unchecked")
            Map<String, Object> arguments = (Map<String, Object>) found[1];
            result.node = node;
            result.arguments = arguments;
        }
        return result;
    }

    /**
     * Tries the children of {@code node} against the rest of the input, depth first (literals before
     * arguments). Returns {node, arguments} for a full match (ending on an executable node when
     * {@code executable}), else the error that got furthest.
     */
    private Object walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, boolean atRoot,
                        boolean executable) {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() != null || !executable && !atRoot) return new Object[]{node, arguments};
            return new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        }
        if (!atRoot) {
            if (reader.peek() != ' ') {
                return new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        // Every child is tried in turn, and the first full match wins. Brigadier tries only a
        // literal whose name equals the next word when one exists, and picks the best of its
        // matches rather than the first.
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                if (child.isLiteral()) {
                    String word = readWord(reader);
                    if (!word.equals(child.getName())) {
                        reader.setCursor(start);
                        throw reader.error(atRoot ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
                    }
                } else {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    }
                    args.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                best = further(best, e);
                continue;
            }
            Object outcome = walk(child, reader, args, false, executable);
            if (outcome instanceof CommandSyntaxException e) {
                best = further(best, e);
            } else {
                return outcome;
            }
        }
        reader.setCursor(start);
        return best != null ? best : reader.error("Incorrect argument for command");
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static CommandSyntaxException further(CommandSyntaxException a, CommandSyntaxException b) {
        return a == null || b.getCursor() > a.getCursor() ? b : a;
    }
}
