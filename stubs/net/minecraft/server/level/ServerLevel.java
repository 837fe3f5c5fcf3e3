// Stand-in for the game (Minecraft): a level on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private BlockPos spawn = BlockPos.f_121853_;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension);
        this.server = server;
        this.seed = seed;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    /**
     * Each level here keeps the seed it was built with; in the game every level returns the
     * server's one world seed.
     */
    public long m_7328_() {
        return seed;
    }

    public BlockPos getSharedSpawnPos() {
        return spawn;
    }

    /** Sets the spawn; this host keeps no spawn angle. */
    public void m_8733_(BlockPos pos, float angle) {
        spawn = pos;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        return m_9598_().m_175515_(key);
    }

    /** Puts a block entity into its chunk. */
    public void m_151523_(BlockEntity entity) {
        // No build height check here, unlike the game, which ignores a block entity outside the
        // level's build height.
        BlockPos pos = entity.getBlockPos();
        getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setBlockEntity(entity);
    }

    /** Tells clients about a block change: this host has none. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
