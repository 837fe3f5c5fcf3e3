/*
 * Finds a player spawn position in cavern space when no other spawn is available. isSafe accepts a
 * feet position if its floor lies between the world's minimum Y and maxFloorY, the feet are inside
 * the world border, the floor is neither of two excluded block types and has a full top face, and
 * both the feet block and the block above are empty. findAlternative scans the columns around the
 * origin with findInColumn. Only when every column fails does it call buildShelter at candidate
 * positions, returning the first shelter that passes isSafe.
 */
package mcjty.lostcities.setup;

import javax.annotation.Nullable;

import mcjty.lostcities.config.LostCityProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Cavern fallback - looks for a safe floor in the cavern band, otherwise builds a small enclosed
 *  shelter with a 3x3, 2-high air pocket. */
final class CavernSpawn {

    /**
     * Upper bound for floor Y. maxFloorY also keeps the floor three below the build height so the
     * two empty blocks above still fit.
     */
    private static final int MAX_FLOOR_Y = 124;
    private static final int ALTERNATIVE_RADIUS = 16;

    private CavernSpawn() {
    }

    static boolean isSafe(Level world, BlockPos feet) {
        BlockPos floor = feet.m_7495_();
        return floor.m_123342_() >= world.m_141937_()
                && floor.m_123342_() <= maxFloorY(world)
                && world.m_6857_().m_61937_(feet)
                && !world.m_8055_(floor).m_60713_(Blocks.f_50752_)
                && !world.m_8055_(floor).m_60713_(Blocks.f_50450_)
                && Block.m_49918_(world.m_8055_(floor).m_60812_(world, floor), Direction.UP)
                && world.m_8055_(feet).m_60795_()
                && world.m_8055_(feet.m_7494_()).m_60795_();
    }

    /**
     * A safe cavern spawn in the given column, searching upwards from `preferredFloorY` first and then,
     * if `searchBelow` is set, downwards below it.
     */
    @Nullable
    static BlockPos findInColumn(Level world, int x, int z, int preferredFloorY, boolean searchBelow) {
        // The border test at Y 0 rejects the whole column before any scanning is done.
        if (!world.m_6857_().m_61937_(new BlockPos(x, 0, z))) {
            return null;
        }

        int minY = world.m_141937_();
        int maxY = maxFloorY(world);
        // Example with world range -64..124: a preferred Y of 60 stays 60, while 200 clamps to
        // 124, so the upward loop tests only Y 124.
        int startY = Mth.m_14045_(preferredFloorY, minY, maxY);
        BlockPos.MutableBlockPos feet = new BlockPos.MutableBlockPos();
        for (int y = startY; y <= maxY; y++) {
            if (isSafe(world, feet.m_122178_(x, y + 1, z))) {
                return feet.m_7949_();
            }
        }
        if (searchBelow) {
            // Starts at startY - 1 because the upward loop already tested startY.
            for (int y = startY - 1; y >= minY; y--) {
                if (isSafe(world, feet.m_122178_(x, y + 1, z))) {
                    return feet.m_7949_();
                }
            }
        }
        return null;
    }

    /**
     * Finds a safe cavern spawn in the columns around the origin, otherwise builds a spawn shelter
     * near the origin. Throws if no shelter could be built either.
     */
    static BlockPos findAlternative(ServerLevel world, LostCityProfile profile, BlockPos origin) {
        // The floor sits five below ground level, so a GROUNDLEVEL of 71 prefers floor 66.
        int preferredFloorY = profile.GROUNDLEVEL - 5;
        // A radius of 16 horizontally and 0 vertically gives 33 x 33 = 1089 columns.
        for (BlockPos column : BlockPos.m_121925_(origin, ALTERNATIVE_RADIUS, 0, ALTERNATIVE_RADIUS)) {
            BlockPos spawnPos = findInColumn(world, column.m_123341_(), column.m_123343_(), preferredFloorY, true);
            if (spawnPos != null) {
                ModSetup.getLogger().warn("Using a nearby cavern spawn at {}", spawnPos.m_123344_());
                return spawnPos;
            }
        }

        int minY = world.m_141937_() + 1;
        int maxY = Math.min(MAX_FLOOR_Y + 1, world.m_151558_() - 3);
        // Adds 1 because the carve centre is a feet position, while preferredFloorY names a floor.
        BlockPos carveCenter = origin.m_175288_(Mth.m_14045_(preferredFloorY + 1, minY, maxY));
        // The vertical radius spans the whole allowed range. The bounds check on the next line
        // discards candidates outside it.
        for (BlockPos pocket : BlockPos.m_121925_(carveCenter, 2, maxY - minY, 2)) {
            if (pocket.m_123342_() >= minY && pocket.m_123342_() <= maxY && buildShelter(world, pocket)) {
                ModSetup.getLogger().warn("No safe cavern spawn found nearby. Built a spawn shelter at {}", pocket.m_123344_());
                return pocket.m_7949_();
            }
        }
        throw new IllegalStateException("No room for a safe cavern spawn shelter near " + origin.m_123344_());
    }

    /**
     * The first pass only inspects blocks and returns false before anything is placed. Blocks are
     * written only after every position in the room has passed.
     */
    private static boolean buildShelter(ServerLevel world, BlockPos feet) {
        Iterable<BlockPos> room = BlockPos.m_121940_(feet.m_7918_(-2, -1, -2), feet.m_7918_(2, 2, 2));
        for (BlockPos pos : room) {
            if (!world.m_6857_().m_61937_(pos)) {
                return false;
            }
            BlockState state = world.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50752_) || state.m_155947_()) {
                return false;
            }
        }
        for (BlockPos pos : room) {
            // Only the 3x3x2 core, 18 of the 100 blocks, becomes interior. The floor layer at dy
            // -1, the roof at dy 2 and the outer ring become the shell block.
            boolean interior = Math.abs(pos.m_123341_() - feet.m_123341_()) < 2
                    && Math.abs(pos.m_123343_() - feet.m_123343_()) < 2
                    && (pos.m_123342_() == feet.m_123342_() || pos.m_123342_() == feet.m_123342_() + 1);
            world.m_7731_(pos, (interior ? Blocks.f_50016_ : Blocks.f_50652_).m_49966_(), 2);
        }
        // Blocks placed here stay in place even if this check fails; the caller then moves on to
        // the next candidate.
        return isSafe(world, feet);
    }

    private static int maxFloorY(Level world) {
        // With a build height of 320 this is min(124, 317) = 124.
        return Math.min(MAX_FLOOR_Y, world.m_151558_() - 3);
    }
}
