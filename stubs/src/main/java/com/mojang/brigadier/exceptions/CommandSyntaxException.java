package com.mojang.brigadier.exceptions;

/** Brigadier replacement: a command line that can't be parsed or run; the game shows its message in red. */
public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds this from an exception type and a message, not from a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
