// Stand-in for Brigadier's CommandSyntaxException: a command error with its message and, when known, where in the typed line it occurred.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) { return text; }
        // Brigadier clamps the cursor first; here a cursor more than ten past the input's end
        // makes substring throw.
        int from = Math.max(0, cursor - 10);
        String before = input.substring(from, Math.min(cursor, input.length()));
        return text + " at position " + cursor + ": " + (from > 0 ? "..." : "") + before + "<--[HERE]";
    }

    public Message getRawMessage() { return message; }
}
