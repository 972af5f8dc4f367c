package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

/** Brigadier replacement: a cursor over a command line. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** One word of letters, digits, _ - . and +. */
    public String readUnquotedString() {
        // Brigadier takes only ASCII letters and digits.
        return readWhile(c -> Character.isLetterOrDigit(c) || "_-.+".indexOf(c) >= 0);
    }

    public int readInt() throws CommandSyntaxException {
        // Brigadier also reads '.' here, failing on "1.5"; this stops at it.
        return readNumber("integer", "-", Integer::parseInt);
    }

    public double readDouble() throws CommandSyntaxException {
        return readNumber("double", "-.", Double::parseDouble);
    }

    /** An error that shows where in the line the reader stands. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": " + string.substring(0, cursor) + "<--[HERE]");
    }

    /** A run of digits and the other allowed characters, parsed; else an error at its start. */
    private <T> T readNumber(String kind, String allowed, Function<String, T> parse) throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile(c -> Character.isDigit(c) || allowed.indexOf(c) >= 0);
        try {
            return parse.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error(number.isEmpty() ? "Expected " + kind : "Invalid " + kind + " '" + number + "'");
        }
    }

    private String readWhile(java.util.function.IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
