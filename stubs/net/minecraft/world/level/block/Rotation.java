// Stand-in for the game (Minecraft): a turn of a block state around the vertical axis.
package net.minecraft.world.level.block;

import java.util.List;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    private static final List<String> HORIZONTAL = List.of("north", "east", "south", "west");

    /** Turns a horizontal facing clockwise by this rotation; other values stay. */
    public String rotate(String facing) {
        int index = HORIZONTAL.indexOf(facing);
        return index < 0 ? facing : HORIZONTAL.get((index + ordinal()) % 4);
    }
}
