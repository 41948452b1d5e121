// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a typed line against it and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<S>();

    /** Adds the command under the root, merged into an existing command of the same name; returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        // Returns the node already in the tree when a command of the same name is merged, whereas
        // Brigadier's register returns the newly built node.
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : built;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (no leading '/') and runs the command of the last node reached, returning its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<String, Object>());
        StringReader at = new StringReader(input);
        at.setCursor(parse.cursor);
        if (parse.cursor < input.length()) {
            if (parse.error != null) { throw parse.error; }
            throw (parse.node == root ? BuiltInExceptions.UNKNOWN_COMMAND : BuiltInExceptions.UNKNOWN_ARGUMENT)
                    .createWithContext(at);
        }
        if (parse.node == root || parse.node.getCommand() == null) {
            throw BuiltInExceptions.UNKNOWN_COMMAND.createWithContext(at);
        }
        // Runs only the last node's command, without the redirect, fork and result-consumer
        // handling of Brigadier's dispatcher.
        return parse.node.getCommand().run(new CommandContext<S>(source, input, parse.arguments));
    }

    // Tries each usable relevant child at the cursor and follows it down; keeps the branch that read furthest.
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        Parse<S> best = null;
        CommandSyntaxException error = null;
        int failures = 0;
        if (reader.canRead()) {
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                if (!child.canUse(source)) { continue; }
                StringReader childReader = new StringReader(reader);
                Map<String, Object> childArguments = new LinkedHashMap<String, Object>(arguments);
                try {
                    child.parse(childReader, childArguments);
                    if (childReader.canRead() && childReader.peek() != ' ') {
                        throw BuiltInExceptions.EXPECTED_SEPARATOR.createWithContext(childReader);
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                    failures++;
                    continue;
                }
                if (childReader.canRead()) { childReader.skip(); }
                Parse<S> found = parse(child, childReader, source, childArguments);
                // The branch that reads furthest wins, with ties going to one that has a command;
                // Brigadier instead ranks candidates by whether they read all input and then by
                // whether they hit errors.
                if (best == null || found.cursor > best.cursor || found.cursor == best.cursor
                        && found.node.getCommand() != null && best.node.getCommand() == null) {
                    best = found;
                }
            }
        }
        if (best != null) { return best; }
        return new Parse<S>(node, arguments, reader.getCursor(), failures == 1 ? error : null);
    }

    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final int cursor;
        final CommandSyntaxException error;

        Parse(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {
            this.node = node;
            this.arguments = arguments;
            this.cursor = cursor;
            this.error = error;
        }
    }
}
