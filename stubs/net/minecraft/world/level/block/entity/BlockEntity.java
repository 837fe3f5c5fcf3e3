// Stand-in for the game (Minecraft): the data kept with a block such as a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        // The state is not kept here, unlike the game.
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    /** Its data, as saved. */
    public CompoundTag m_187482_() {
        return data.m_6426_();
    }

    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }

    /** Marks it changed: nothing is written to disk by this host. */
    public void m_6596_() {
    }
}
