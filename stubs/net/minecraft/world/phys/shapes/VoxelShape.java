// Stand-in for the game (Minecraft): a collision shape, here either a full block or empty.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(true);
    public static final VoxelShape EMPTY = new VoxelShape(false);

    private final boolean full;

    private VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isFull() {
        return full;
    }
}
