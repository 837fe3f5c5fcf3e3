// Stand-in for the game (Minecraft): the world border, a square around the origin.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int HALF_SIZE = 29_999_984;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < HALF_SIZE && Math.abs(pos.m_123343_()) < HALF_SIZE;
    }
}
