// Stand-in for the game (Minecraft): a chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    public enum EntityCreationType {
        CHECK
    }

    private final Level level;

    public LevelChunk(Level level, ChunkPos pos, BlockState[] states, Map<BlockPos, BlockEntity> blockEntities) {
        super(pos, states, blockEntities);
        this.level = level;
    }

    public Level m_62953_() {
        return level;
    }

    public BlockState[] getStates() {
        return states;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** The existing block entity, or null. */
    public BlockEntity m_5685_(BlockPos pos, EntityCreationType type) {
        return blockEntities.get(pos.m_7949_());
    }

    public void setBlockEntity(BlockEntity entity) {
        // No check here, where the game warns and drops an entity for a block without one.
        blockEntities.put(entity.getBlockPos(), entity);
    }

    /** A new block gets a new block entity when it has one; true when the state changed. */
    public boolean setBlockState(BlockPos pos, BlockState state) {
        if (m_151570_(pos) || states[index(pos)] == state) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        if (states[index(pos)].m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_() instanceof EntityBlock block) {
                blockEntities.put(key, block.m_142194_(key, state));
            }
        }
        states[index(pos)] = state;
        m_8092_(true);
        return true;
    }
}
