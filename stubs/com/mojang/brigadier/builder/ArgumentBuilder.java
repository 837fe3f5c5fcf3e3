// Stand-in for Brigadier (host command library): fluent builder base for tree nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    // Package-private so the two builders in this package can build their nodes.
    final List<Supplier<CommandNode<S>>> children = new ArrayList<>();
    Predicate<S> requirement = s -> true;
    Command<S> command;
    CommandNode<S> redirect;
    SingleRedirectModifier<S> modifier;

    public T then(ArgumentBuilder<S, ?> argument) {
        // Brigadier builds the child at once and refuses both children and a redirect on one node;
        // this stub builds it in build() and checks neither.
        children.add(argument::build);
        return getThis();
    }

    public T then(CommandNode<S> node) {
        children.add(() -> node);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        this.redirect = target;
        this.modifier = modifier;
        return getThis();
    }

    public abstract CommandNode<S> build();

    protected abstract T getThis();

    <N extends CommandNode<S>> N withChildren(N node) {
        for (Supplier<CommandNode<S>> child : children) {
            node.addChild(child.get());
        }
        return node;
    }
}
