// Stand-in for the mod loader (Forge): chunk events.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

/**
 * No level here, unlike Forge.
 */
public class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** A chunk was generated or loaded back, and is now in its level. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
