package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Brigadier replacement: a command tree that parses a line word by word (words split on single
 * spaces, literals matched before arguments) and runs the command of the node it ends on.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
            }
            node = parseChild(node, reader, arguments);
        }
        if (node.getCommand() == null) {
            throw reader.error("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new com.mojang.brigadier.context.CommandContext<>(source, arguments));
    }

    /** The first child whose word parses and ends at a space or the line's end; else the last failure. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException failure = reader.error("Unknown or incomplete command, see below for error");
        int start = reader.getCursor();
        // Children go in the order added; Brigadier tries only a literal equal to the next word,
        // and tries arguments only if none is.
        for (CommandNode<S> child : node.getChildren()) {
            try {
                child.parse(reader, arguments);
                if (!reader.canRead() || reader.peek() == ' ') {
                    return child;
                }
                failure = reader.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                failure = e;
            }
            reader.setCursor(start);
        }
        throw failure;
    }
}
