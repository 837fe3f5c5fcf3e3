// Stand-in for the game (Minecraft): what block arguments are built with; this host's blocks are fixed.
package net.minecraft.commands;

/**
 * Empty here, while the game's context supplies registry lookups to arguments.
 */
public final class CommandBuildContext {
}
