// Stand-in for Brigadier (host command library): the error thrown for a bad command line.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's getMessage also appends the position and nearby input; here only the text is
     * returned.
     */
    public CommandSyntaxException(String message) { super(message); }
}
