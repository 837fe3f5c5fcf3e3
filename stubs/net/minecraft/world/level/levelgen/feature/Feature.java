// Stand-in for the game (Minecraft): a world generation step that the host runs on each new chunk.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Feature {
    /** True when it placed anything. */
    public abstract boolean place(ServerLevel level, LevelChunk chunk);
}
