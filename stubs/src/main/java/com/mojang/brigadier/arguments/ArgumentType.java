package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Brigadier replacement: parses one argument at the reader's cursor. */
public interface ArgumentType<T> {
    /**
     * Brigadier's ArgumentType also gives suggestions and examples; this one only parses.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
