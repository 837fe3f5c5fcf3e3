// Stand-in for the game (Minecraft): a chunk's blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected static final int MIN_Y = -64;
    /**
     * Fixed for every level here, where the game takes the height from the dimension.
     */
    protected static final int HEIGHT = 384;

    private final ChunkPos pos;
    protected final BlockState[] states;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos, BlockState[] states, Map<BlockPos, BlockEntity> blockEntities) {
        this.pos = pos;
        this.states = states == null ? new BlockState[16 * 16 * HEIGHT] : states;
        this.blockEntities = blockEntities == null ? new HashMap<>() : blockEntities;
        if (states == null) {
            Arrays.fill(this.states, Blocks.f_50016_.m_49966_());
        }
    }

    /** The same instance for the chunk's whole life. */
    public ChunkPos m_7697_() {
        return pos;
    }

    public BlockState m_8055_(BlockPos pos) {
        return m_151570_(pos) ? Blocks.f_50016_.m_49966_() : states[index(pos)];
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** Whether the position is outside the build height. */
    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MIN_Y + HEIGHT;
    }

    protected static int index(BlockPos pos) {
        return ((pos.m_123342_() - MIN_Y) * 16 + (pos.m_123343_() & 15)) * 16 + (pos.m_123341_() & 15);
    }
}
