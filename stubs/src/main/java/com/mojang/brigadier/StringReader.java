package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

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
        return readWhile(c -> Character.isLetterOrDigit(c) || "_-.+".indexOf(c) >= 0);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile(c -> Character.isDigit(c) || c == '-');
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error(number.isEmpty() ? "Expected integer" : "Invalid integer '" + number + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile(c -> Character.isDigit(c) || c == '-' || c == '.');
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error(number.isEmpty() ? "Expected double" : "Invalid double '" + number + "'");
        }
    }

    /** An error that shows where in the line the reader stands. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": " + string.substring(0, cursor) + "<--[HERE]");
    }

    private String readWhile(java.util.function.IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
