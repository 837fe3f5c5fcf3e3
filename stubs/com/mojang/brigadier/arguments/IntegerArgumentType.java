// Stand-in for Brigadier (host command library): a bounded integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Brigadier reads only digits, '-' and '.', and rewinds the cursor on a bad value; this
        // reads the whole word and never rewinds.
        String word = reader.readWord();
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, found '" + word + "'");
        }
        if (value < min) {
            throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
