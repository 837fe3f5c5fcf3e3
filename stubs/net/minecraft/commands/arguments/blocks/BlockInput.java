// Stand-in for the game (Minecraft): a parsed block argument.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only the state, while the game's also keeps the named properties and any block NBT.
 */
public record BlockInput(BlockState m_114669_) {
}
