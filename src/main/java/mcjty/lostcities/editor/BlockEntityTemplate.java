/*
 * Captures, predicts and recreates block entity NBT for placed blocks. capture reads the tag of
 * the entity currently in a chunk. expected builds a throwaway entity from a state plus palette
 * payload to show what freshly generated data would save. restore builds the same entity and adds
 * it to the level. Both expected and restore build through create. capture and expected pass
 * through nonEmpty, so "no block entity" and "empty tag" both come back as null and compare equal.
 */
package mcjty.lostcities.editor;

import javax.annotation.Nullable;

import mcjty.lostcities.worldgen.lost.cityassets.Palette;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

final class BlockEntityTemplate {

    private BlockEntityTemplate() {
    }

    @Nullable
    static CompoundTag capture(LevelChunk chunk, BlockPos pos, BlockState state) {
        if (!state.m_155947_()) {
            return null;
        }
        BlockEntity entity = chunk.m_5685_(pos, LevelChunk.EntityCreationType.CHECK);
        return entity == null ? null : nonEmpty(entity.m_187482_());
    }

    static boolean hasGenerationHook(@Nullable Palette.Info info) {
        return info != null && info.hasPlacementHook();
    }

    @Nullable
    static CompoundTag payload(@Nullable Palette.Info info) {
        return info == null ? null : info.blockEntityTag();
    }

    @Nullable
    static CompoundTag expected(BlockState state, @Nullable CompoundTag payload) {
        BlockEntity entity = create(BlockPos.f_121853_, state, payload);
        return entity == null ? null : nonEmpty(entity.m_187482_());
    }

    /**
     * Returns false when the state cannot carry a block entity. Otherwise it adds the new entity,
     * marks it changed and signals a block update at pos, with the same state as old and new.
     */
    static boolean restore(ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag payload) {
        BlockEntity entity = create(pos, state, payload);
        if (entity == null) {
            return false;
        }
        level.m_151523_(entity);
        entity.m_6596_();
        level.m_7260_(pos, state, state, 2);
        return true;
    }

    @Nullable
    private static BlockEntity create(BlockPos pos, BlockState state, @Nullable CompoundTag payload) {
        if (!state.m_155947_() || !(state.m_60734_() instanceof EntityBlock block)) {
            return null;
        }
        BlockEntity entity = block.m_142194_(pos.m_7949_(), state);
        // A null payload leaves the new entity with its default data.
        if (entity != null && payload != null) {
            entity.m_142466_(payload.m_6426_());
        }
        return entity;
    }

    @Nullable
    private static CompoundTag nonEmpty(CompoundTag payload) {
        return payload.m_128456_() ? null : payload;
    }
}
