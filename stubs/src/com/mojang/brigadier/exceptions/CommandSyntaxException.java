// Stand-in for Mojang's brigadier CommandSyntaxException (not the real library): a refused command and where in the text it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, int cursor) {
        super(message + " at position " + cursor);
    }
}
