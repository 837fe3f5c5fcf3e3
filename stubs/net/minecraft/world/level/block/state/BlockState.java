// Stand-in for the game (Minecraft): one interned state of a block, with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<String, String> values;

    public BlockState(Block block, Map<String, String> values) {
        this.block = block;
        this.values = values;
    }

    public Map<String, String> getValues() {
        return values;
    }

    /** The state with one value changed, or null when the block has no such value. */
    public BlockState setValue(String property, String value) {
        Map<String, String> changed = new TreeMap<>(values);
        changed.put(property, value);
        return block.state(changed);
    }

    public BlockState m_60717_(Rotation rotation) {
        String facing = values.get("facing");
        return facing == null ? this : setValue("facing", rotation.rotate(facing));
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        // Only full or empty here, from the solid flag, so a chest collides with nothing, unlike
        // the game's own shapes.
        return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
