// Stand-in for the game (Minecraft): the registries built into the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = Blocks.REGISTRY;

    private BuiltInRegistries() {
    }
}
