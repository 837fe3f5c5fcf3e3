// Stand-in for the game (Minecraft): a level's loaded chunks; it generates new chunks with the
// registered features, and keeps unloaded chunks in memory with the data that the save event wrote.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerChunkCache {
    private record Saved(BlockState[] states, Map<BlockPos, BlockEntity> blockEntities, CompoundTag data) {}

    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
    private final Map<ChunkPos, Saved> saved = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The loaded chunk, or null. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return loaded.get(new ChunkPos(chunkX, chunkZ));
    }

    public Set<ChunkPos> loadedPositions() {
        return Set.copyOf(loaded.keySet());
    }

    LevelChunk getChunk(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        LevelChunk chunk = loaded.get(pos);
        if (chunk != null) {
            return chunk;
        }
        Saved old = saved.remove(pos);
        chunk = old == null ? new LevelChunk(level, pos, null, null) : new LevelChunk(level, pos, old.states(), old.blockEntities());
        if (old != null) {
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, old.data()));
        }
        loaded.put(pos, chunk);
        if (old == null) {
            // Every registered feature runs once on each newly made chunk, unlike the game, which
            // places features per biome during generation.
            for (Feature feature : level.m_7654_().m_206579_().m_175515_(ForgeRegistries.FEATURES).values()) {
                feature.place(level, chunk);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return chunk;
    }

    public void unload(ChunkPos pos) {
        LevelChunk chunk = loaded.remove(pos);
        if (chunk != null) {
            CompoundTag data = new CompoundTag();
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, data));
            // Unloaded chunks stay in memory here, where the game writes them to region files on
            // disk.
            saved.put(pos, new Saved(chunk.getStates(), chunk.getBlockEntities(), data));
        }
    }
}
