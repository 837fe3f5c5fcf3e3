// Stand-in for the game (Minecraft): a level's blocks, build height (-64 to 320) and border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    private final ResourceKey<Level> dimension;
    private final WorldBorder border = new WorldBorder();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** The chunk, loaded or generated as needed. */
    public abstract LevelChunk getChunk(int chunkX, int chunkZ);

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public int m_141937_() {
        // Every dimension, the nether too, spans -64 to 320 here, where the game's nether spans 0
        // to 256.
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public BlockState m_8055_(BlockPos pos) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            // This gives plain air here, where the game gives void air.
            return Blocks.f_50016_.m_49966_();
        }
        return getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    /** Sets a block; true when it changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        // The flags are ignored here, with no neighbor or client updates.
        return getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setBlockState(pos, state);
    }
}
