package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

/** Brigadier replacement: a node that matches its own word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) {
        super(literal, null, command);
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Literals with characters outside unquoted words never match here, unlike Brigadier.
        if (!reader.readUnquotedString().equals(getName())) {
            reader.setCursor(start);
            throw reader.error("Unknown command");
        }
    }
}
