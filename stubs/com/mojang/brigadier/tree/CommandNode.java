// Stand-in for Brigadier's CommandNode: a node of the command tree with its children, command and requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<String, CommandNode<S>>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the line at the reader's cursor; an argument node stores its value under its name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /** Adds a child; one with the same name as an existing child is merged into it (its command wins, its children are added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) { existing.command = node.getCommand(); }
        for (CommandNode<S> grandchild : node.getChildren()) { existing.addChild(grandchild); }
    }

    /** The children to try at the cursor: a literal child naming the next word alone, otherwise every argument child. */
    public List<CommandNode<S>> getRelevantNodes(StringReader reader) {
        String line = reader.getString();
        int end = line.indexOf(' ', reader.getCursor());
        String word = line.substring(reader.getCursor(), end < 0 ? line.length() : end);
        CommandNode<S> literal = children.get(word);
        if (literal instanceof LiteralCommandNode) { return Collections.singletonList(literal); }
        List<CommandNode<S>> arguments = new ArrayList<CommandNode<S>>();
        for (CommandNode<S> child : children.values()) {
            if (child instanceof ArgumentCommandNode) { arguments.add(child); }
        }
        return arguments;
    }
}
