// Stand-in for the game (Minecraft): math helpers.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** A seed that depends only on the position. */
    public static long m_14057_(Vec3i pos) {
        long h = pos.m_123341_() * 0x9E3779B97F4A7C15L ^ pos.m_123342_() * 0xC2B2AE3D27D4EB4FL ^ pos.m_123343_() * 0x165667B19E3779F9L;
        return h ^ (h >>> 29);
    }
}
