// Stand-in for the game (Minecraft): the directions used here, with their unit steps.
package net.minecraft.core;

/**
 * Only three of the game's six directions exist here.
 */
public enum Direction {
    EAST(1, 0, 0),
    SOUTH(0, 0, 1),
    UP(0, 1, 0);

    public final int stepX;
    public final int stepY;
    public final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }
}
