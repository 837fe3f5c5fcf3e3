// Stand-in for Brigadier (host command library): the nameless root of the command tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", null, null, null, null); }
}
