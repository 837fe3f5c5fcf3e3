// Stand-in for Brigadier (host command library): a tree node parsing a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestions;

    /**
     * Keeps the suggestion provider without using it, unlike Brigadier, whose node also parses
     * input and lists suggestions.
     */
    public ArgumentCommandNode(String name, ArgumentType<T> type, SuggestionProvider<S> suggestions,
            Predicate<S> requirement, Command<S> command, CommandNode<S> redirect, SingleRedirectModifier<S> modifier) {
        super(name, requirement, command, redirect, modifier);
        this.type = type;
        this.suggestions = suggestions;
    }

    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }
}
