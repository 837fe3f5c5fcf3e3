/*
 * Lays spheres on a grid of square cells and answers which sphere governs any chunk. Each call
 * recomputes the sphere from the seed and the cell without a cache, so calls for chunks of one
 * cell return equal values.
 */
package mcjty.lostcities.worldgen.lost;

import java.util.Random;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;

import net.minecraft.core.BlockPos;

/**
 * The sphere layout: every square cell of CELL x CELL chunks holds one sphere at its centre, at
 * ground level, enabled by the profile's chance from the seed and the cell.
 */
public class CitySphere {
    public static final int CELL = 8;

    private final BlockPos center;
    private final float radius;
    private final boolean enabled;

    private CitySphere(BlockPos center, float radius, boolean enabled) {
        this.center = center;
        this.radius = radius;
        this.enabled = enabled;
    }

    /** The sphere of the cell that holds the chunk. */
    public static CitySphere getCitySphere(ChunkCoord coord, IDimensionInfo provider) {
        // floorDiv keeps negative chunks in the right cell: chunk -1 falls in cell -1, where plain
        // division would give 0.
        int cellX = Math.floorDiv(coord.chunkX(), CELL);
        int cellZ = Math.floorDiv(coord.chunkZ(), CELL);
        // Seeded by the cell alone, so all 64 chunks of a cell see the same enabled flag.
        Random random = new Random(provider.getSeed() ^ cellX * 0x2545F4914F6CDD1DL ^ cellZ * 0x9E3779B97F4A7C15L);
        LostCityProfile profile = provider.getProfile();
        // The centre is the middle of the cell: cell 1 spans blocks 128 to 255 on each axis, so
        // its centre lies at 192.
        BlockPos center = new BlockPos(cellX * CELL * 16 + CELL * 8, profile.GROUNDLEVEL, cellZ * CELL * 16 + CELL * 8);
        // All spheres share the profile radius; only the enabled flag differs.
        return new CitySphere(center, profile.SPHERE_RADIUS, random.nextDouble() < profile.SPHERE_CHANCE);
    }

    public BlockPos getCenterPos() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static double squaredDistance(int x1, int z1, int x2, int z2) {
        // Squared distance in the horizontal plane; standsOnGround takes the root to compare a
        // length.
        double dx = x1 - x2;
        double dz = z1 - z2;
        return dx * dx + dz * dz;
    }
}
