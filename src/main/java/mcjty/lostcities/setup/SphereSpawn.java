package mcjty.lostcities.setup;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.worldgen.lost.CitySphere;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** Void/space sphere fallback - finds spawn positions inside the interior of a city sphere, with the
 *  "is this floor safe" check supplied by the caller. */
final class SphereSpawn {

    private SphereSpawn() {
    }

    /** Whether spawning is configured to use a void/space sphere interior at all. */
    static boolean usesInterior(LostCityProfile profile) {
        // Only when no biome or city spawn is set and a real sphere name other than "<out>" is
        // given.
        return (profile.isVoidSpheres() || profile.isSpace())
                && profile.SPAWN_BIOME.isEmpty()
                && profile.SPAWN_CITY.isEmpty()
                && !profile.SPAWN_SPHERE.isEmpty()
                && !"<out>".equals(profile.SPAWN_SPHERE);
    }

    /** Whether the given feet position is inside the interior of the sphere. */
    static boolean containsPlayer(CitySphere sphere, BlockPos feet) {
        int interiorRadius = interiorRadius(sphere);
        BlockPos center = sphere.getCenterPos();
        // Checking the floor and head blocks keeps the player's whole height inside the interior.
        return sphere.isEnabled()
                && interiorRadius > 0
                && center.m_123331_(feet.m_7495_()) <= interiorRadius * interiorRadius
                && center.m_123331_(feet.m_7494_()) <= interiorRadius * interiorRadius;
    }

    /**
     * Finds a valid floor inside the sphere interior in the given column, searching upwards from
     * `preferredFloorY` first and then downwards below it. Returns the feet position above that floor.
     *
     * @param isValidFloor true if the given position is acceptable floor support
     */
    @Nullable
    static BlockPos findInColumn(Level world, CitySphere sphere, int x, int z, int preferredFloorY, Predicate<BlockPos> isValidFloor) {
        int interiorRadius = interiorRadius(sphere);
        BlockPos center = sphere.getCenterPos();
        // Half-height of the interior at this column. For example, radius 17 and squared distance
        // 64 give 225, so the height is 15.
        double heightSquared = interiorRadius * interiorRadius - CitySphere.squaredDistance(center.m_123341_(), center.m_123343_(), x, z);
        if (!sphere.isEnabled() || interiorRadius <= 0 || heightSquared < 0D) {
            return null;
        }

        int height = (int) Math.sqrt(heightSquared);
        int minY = Math.max(world.m_141937_(), center.m_123342_() - height);
        // The highest floor is 2 below the interior's top so the head stays inside, and 3 below
        // the world top.
        int maxY = Math.min(world.m_151558_() - 3, center.m_123342_() + height - 2);
        // Columns near the rim can leave no room.
        if (minY > maxY) {
            return null;
        }

        int startY = Mth.m_14045_(preferredFloorY, minY, maxY);
        BlockPos.MutableBlockPos floor = new BlockPos.MutableBlockPos();
        for (int y = startY; y <= maxY; y++) {
            // The predicate judges the floor, and the feet above it are returned.
            if (isValidFloor.test(floor.m_122178_(x, y, z))) {
                return floor.m_7494_();
            }
        }
        for (int y = startY - 1; y >= minY; y--) {
            if (isValidFloor.test(floor.m_122178_(x, y, z))) {
                return floor.m_7494_();
            }
        }
        return null;
    }

    private static int interiorRadius(CitySphere sphere) {
        // Truncated and shrunk by 3, e.g. radius 20.7 gives 17; small spheres may give 0 or less.
        return (int) sphere.getRadius() - 3;
    }
}
