/*
 * Identifies a chunk by its level's key and chunk coordinates. As a record, it compares by value.
 */
package mcjty.lostcities.varia;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkCoord(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
}
