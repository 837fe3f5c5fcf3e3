// Stand-in for Brigadier (host command library): parses one argument value at the cursor.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's ArgumentType also has default listSuggestions and getExamples methods, absent
     * here.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
