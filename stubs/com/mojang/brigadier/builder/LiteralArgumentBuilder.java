// Stand-in for Brigadier (host command library): builder for a literal word node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String name;

    private LiteralArgumentBuilder(String name) { this.name = name; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public LiteralCommandNode<S> build() {
        // No fork flag is passed, unlike Brigadier, whose nodes record forking redirects.
        return withChildren(new LiteralCommandNode<>(name, requirement, command, redirect, modifier));
    }
}
