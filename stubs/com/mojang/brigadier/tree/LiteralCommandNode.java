// Stand-in for Brigadier (host command library): a tree node matching one literal word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String name, Predicate<S> requirement, Command<S> command,
            CommandNode<S> redirect, SingleRedirectModifier<S> modifier) {
        super(name, requirement, command, redirect, modifier);
    }
}
