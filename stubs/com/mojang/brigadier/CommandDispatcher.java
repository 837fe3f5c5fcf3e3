// Stand-in for Brigadier (host command library): registers, parses, runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    // Where parsing got to: a node with its source and arguments, or an error and how far into the input it was.
    private record Parse<S>(CommandNode<S> node, S source, Map<String, Object> args,
            CommandSyntaxException error, int pos) {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> end = parse(root, new StringReader(input), source, new HashMap<>(), true);
        if (end.error != null) {
            throw end.error;
        }
        return end.node.getCommand().run(new CommandContext<>(end.source, end.args));
    }

    public List<String> getCompletions(String input, S source) {
        int space = input.lastIndexOf(' ');
        String partial = input.substring(space + 1);
        List<String> result = new ArrayList<>();
        try {
            Parse<S> at = space < 0 ? new Parse<>(root, source, new HashMap<>(), null, 0)
                    : parse(root, new StringReader(input.substring(0, space)), source, new HashMap<>(), false);
            if (at.error != null) {
                return result;
            }
            at = follow(at.node, at.source, at.args);
            for (CommandNode<S> child : ordered(at.node)) {
                if (!child.canUse(at.source)) {
                    continue;
                }
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    // An argument with no custom provider suggests nothing here, whereas Brigadier
                    // falls back to its argument type's own suggestions.
                    if (arg.getCustomSuggestions() != null) {
                        CommandContext<S> context = new CommandContext<>(at.source, at.args);
                        result.addAll(arg.getCustomSuggestions().getSuggestions(context, partial));
                    }
                } else if (child.getName().startsWith(partial)) {
                    result.add(child.getName());
                }
            }
        } catch (CommandSyntaxException e) {
            // a failing redirect modifier or suggestion provider ends the completions
        }
        return result;
    }

    // Matches the words at the cursor against the usable children of node, backtracking between them.
    // Parse errors are returned (the furthest one wins); redirect modifier errors propagate.
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, boolean run)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        Parse<S> best = null;
        // Literals come first, and if a matching literal fails further on, the argument children
        // are still tried; Brigadier tries only the literal once its name matches the word.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArgs = new HashMap<>(args);
            Parse<S> next;
            if (child instanceof ArgumentCommandNode<S, ?> arg) {
                try {
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    next = new Parse<>(null, null, null, e, reader.getCursor());
                    best = best == null || next.pos > best.pos ? next : best;
                    continue;
                }
            } else if (!reader.readWord().equals(child.getName())) {
                continue;
            }
            boolean wordEnded = !reader.canRead() || reader.getString().charAt(reader.getCursor()) == ' ';
            next = wordEnded ? descend(child, reader, source, childArgs, run) : unknown(reader);
            if (next.error == null) {
                return next;
            }
            best = best == null || next.pos > best.pos ? next : best;
        }
        if (best != null) {
            return best;
        }
        reader.setCursor(start);
        return unknown(reader);
    }

    // After a matched node: stop at the end of input, or skip the space and go on (through its redirect, if any).
    private Parse<S> descend(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, boolean run)
            throws CommandSyntaxException {
        if (reader.canRead()) {
            reader.setCursor(reader.getCursor() + 1);
            Parse<S> next = follow(node, source, args);
            return parse(next.node, reader, next.source, next.args, run);
        }
        return run && node.getCommand() == null ? unknown(reader) : new Parse<>(node, source, args, null, 0);
    }

    private Parse<S> follow(CommandNode<S> node, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (node.getRedirect() == null) {
            return new Parse<>(node, source, args, null, 0);
        }
        SingleRedirectModifier<S> modifier = node.getRedirectModifier();
        // The modifier runs here during parsing and completion, while Brigadier applies it only
        // when the command is executed.
        S next = modifier == null ? source : modifier.apply(new CommandContext<>(source, args));
        return new Parse<>(node.getRedirect(), next, new HashMap<>(), null, 0);
    }

    // The "unknown or incomplete" error for the input up to the end of the word at the cursor.
    private Parse<S> unknown(StringReader reader) {
        reader.readWord();
        String upTo = reader.getString().substring(0, reader.getCursor());
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command: " + upTo);
        return new Parse<>(null, null, null, error, reader.getCursor());
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        return node.getChildren().stream().sorted(Comparator.comparing(c -> c instanceof ArgumentCommandNode)).toList();
    }
}
