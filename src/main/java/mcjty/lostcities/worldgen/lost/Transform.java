/*
 * Maps a cell of a 16 x 16 square to its turned position and turns block states by the matching
 * Rotation, so a part's layout and its blocks' facings turn together.
 */
package mcjty.lostcities.worldgen.lost;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** A turn of a part within the 16 x 16 square of a chunk, clockwise seen from above. */
public enum Transform {
    ROTATE_NONE(Rotation.NONE),
    ROTATE_90(Rotation.CLOCKWISE_90),
    ROTATE_180(Rotation.CLOCKWISE_180),
    ROTATE_270(Rotation.COUNTERCLOCKWISE_90);

    private final Rotation rotation;

    Transform(Rotation rotation) {
        this.rotation = rotation;
    }

    public int rotateX(int x, int z) {
        return switch (this) {
            case ROTATE_NONE -> x;
            // ROTATE_90 sends (x, z) to (15 - z, x): (0, 0) goes to (15, 0) and (3, 5) to (10, 3).
            case ROTATE_90 -> 15 - z;
            case ROTATE_180 -> 15 - x;
            // ROTATE_270 sends (x, z) to (z, 15 - x): (3, 5) goes to (5, 12).
            case ROTATE_270 -> z;
        };
    }

    public int rotateZ(int x, int z) {
        return switch (this) {
            case ROTATE_NONE -> z;
            case ROTATE_90 -> x;
            case ROTATE_180 -> 15 - z;
            case ROTATE_270 -> 15 - x;
        };
    }

    /** The transform that undoes this one. */
    public Transform getOpposite() {
        // Only the quarter turns swap; no turn and the half turn undo themselves. ROTATE_90 takes
        // (3, 5) to (10, 3), and ROTATE_270 takes it back to (3, 5).
        return switch (this) {
            case ROTATE_90 -> ROTATE_270;
            case ROTATE_270 -> ROTATE_90;
            default -> this;
        };
    }

    /** Turns the state's facing the same way. */
    public BlockState rotate(BlockState state) {
        return state.m_60717_(rotation);
    }
}
