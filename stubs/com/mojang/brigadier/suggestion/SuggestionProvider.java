// Stand-in for Brigadier (host command library): suggests full words for a partially typed argument.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

@FunctionalInterface
public interface SuggestionProvider<S> {
    /**
     * Brigadier's provider fills a SuggestionsBuilder and returns a CompletableFuture; this one
     * returns a plain list.
     */
    List<String> getSuggestions(CommandContext<S> context, String remaining) throws CommandSyntaxException;
}
