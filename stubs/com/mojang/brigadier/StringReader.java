// Stand-in for Brigadier's StringReader: a cursor over the typed command line that reads words, quoted strings, numbers and booleans.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Lacks Brigadier's canRead(int), peek(int), getRead, readQuotedString and readStringUntil.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) { skip(); }
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) {
            throw BuiltInExceptions.EXPECTED_SYMBOL.createWithContext(this, String.valueOf(c));
        }
        skip();
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) { skip(); }
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) { return ""; }
        char quote = peek();
        if (quote != '"' && quote != '\'') { return readUnquotedString(); }
        skip();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != quote && c != '\\') {
                    setCursor(cursor - 1);
                    throw BuiltInExceptions.INVALID_ESCAPE.createWithContext(this, String.valueOf(c));
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw BuiltInExceptions.EXPECTED_END_OF_QUOTE.createWithContext(this);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) { throw BuiltInExceptions.EXPECTED_BOOL.createWithContext(this); }
        if (value.equals("true")) { return true; }
        if (value.equals("false")) { return false; }
        cursor = start;
        throw BuiltInExceptions.INVALID_BOOL.createWithContext(this, value);
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber(BuiltInExceptions.EXPECTED_INT, BuiltInExceptions.INVALID_INT, 'i').intValue();
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber(BuiltInExceptions.EXPECTED_LONG, BuiltInExceptions.INVALID_LONG, 'l').longValue();
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber(BuiltInExceptions.EXPECTED_FLOAT, BuiltInExceptions.INVALID_FLOAT, 'f').floatValue();
    }

    public double readDouble() throws CommandSyntaxException {
        return readNumber(BuiltInExceptions.EXPECTED_DOUBLE, BuiltInExceptions.INVALID_DOUBLE, 'd').doubleValue();
    }

    // Reads the run of digits, '.' and '-' at the cursor and parses it as the given kind (i, l, f, d).
    private Number readNumber(SimpleCommandExceptionType expected, DynamicCommandExceptionType invalid, char kind)
            throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) { skip(); }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) { throw expected.createWithContext(this); }
        try {
            switch (kind) {
                case 'i': return Integer.valueOf(number);
                case 'l': return Long.valueOf(number);
                case 'f': return Float.valueOf(number);
                default: return Double.valueOf(number);
            }
        } catch (NumberFormatException e) {
            cursor = start;
            throw invalid.createWithContext(this, number);
        }
    }
}
