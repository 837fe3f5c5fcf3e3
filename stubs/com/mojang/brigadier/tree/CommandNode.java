// Stand-in for Brigadier (host command library): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;
    private final CommandNode<S> redirect;
    private final SingleRedirectModifier<S> modifier;

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command,
            CommandNode<S> redirect, SingleRedirectModifier<S> modifier) {
        this.name = name;
        this.requirement = requirement == null ? s -> true : requirement;
        this.command = command;
        this.redirect = redirect;
        this.modifier = modifier;
    }

    // Adds the child, or merges it into an existing child of the same name.
    public void addChild(CommandNode<S> child) {
        // Brigadier also throws when a root node is added as a child; no such check is made here.
        CommandNode<S> old = children.get(child.name);
        if (old == null) {
            children.put(child.name, child);
            return;
        }
        if (child.command != null) {
            old.command = child.command;
        }
        for (CommandNode<S> grandchild : child.children.values()) {
            old.addChild(grandchild);
        }
    }

    public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableCollection(children.values()); }
    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }
    public SingleRedirectModifier<S> getRedirectModifier() { return modifier; }
    public boolean canUse(S source) { return requirement.test(source); }
}
