// Stand-in for the mod loader (Forge): a chunk's saved data is read or written.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    public ChunkDataEvent(ChunkAccess chunk, CompoundTag data) {
        super(chunk);
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    public static class Load extends ChunkDataEvent {
        public Load(ChunkAccess chunk, CompoundTag data) {
            super(chunk, data);
        }
    }

    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, CompoundTag data) {
            super(chunk, data);
        }
    }
}
