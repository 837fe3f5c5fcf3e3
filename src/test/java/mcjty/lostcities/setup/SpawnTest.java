/*
 * Checks where the spawn lands for the spheres and cavern profiles. With spheres it must be inside
 * the enabled sphere nearest the origin, with a supporting block below and two free positions
 * above; with the cavern profile it must be a position CavernSpawn.isSafe accepts. The last test
 * fills the cavern band around the origin, posts the spawn-position event again, and expects a 3 x
 * 2 x 3 hollow at the spawn inside a 5 x 4 x 5 shell of another block.
 */
package mcjty.lostcities.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mcjty.lostcities.TestHost;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.lost.CitySphere;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

class SpawnTest {
    @TempDir
    Path dir;

    @Test
    void sphereProfileSpawnsOnFloorInNearestEnabledSphere() throws Exception {
        TestHost host = new TestHost(dir, false, "overworld", "spheres");
        ServerLevel level = host.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        // Spheres are smaller than half a cell, so only the spawn's own cell can hold it.
        CitySphere sphere = sphere(host, spawn.m_123341_() >> 4, spawn.m_123343_() >> 4);
        // x >> 4 gives the chunk, flooring negatives: -1 >> 4 is -1, where division would give 0.
        assertTrue(SphereSpawn.containsPlayer(sphere, spawn), spawn.m_123344_());
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Samples the 5 x 5 cells around the origin, each at chunk x * CitySphere.CELL. No
                // enabled sphere may lie closer to 0, 0 than the spawn's own sphere.
                CitySphere other = sphere(host, x * CitySphere.CELL, z * CitySphere.CELL);
                assertFalse(other.isEnabled() && distance(other) < distance(sphere), x + "," + z);
            }
        }
        BlockPos floor = spawn.m_7495_();
        assertTrue(Block.m_49918_(level.m_8055_(floor).m_60812_(level, floor), Direction.UP));
        assertTrue(level.m_8055_(spawn).m_60795_() && level.m_8055_(spawn.m_7494_()).m_60795_());
    }

    @Test
    void cavernProfileSpawnsOnSafeFloorInBand() throws Exception {
        ServerLevel level = new TestHost(dir, false, "overworld", "cavern").overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        assertTrue(CavernSpawn.isSafe(level, spawn), spawn.m_123344_());
    }

    @Test
    void solidCavernBandGetsShelter() throws Exception {
        ServerLevel level = new TestHost(dir, false, "overworld", "cavern").overworld();
        // Ground is solid below 65 and the roof starts at 128: fill the band of every column searched.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-16, 65, -16), new BlockPos(16, 127, 16))) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
        }
        // The event is posted again to choose a spawn over the filled band. post returns true when
        // a listener cancelled the event, which is what the test expects.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(level)));
        BlockPos spawn = level.getSharedSpawnPos();
        assertTrue(CavernSpawn.isSafe(level, spawn), spawn.m_123344_());
        // The box runs from -2 to 2 horizontally and from -1 to 2 vertically around the spawn.
        // Only the centre 3 x 3 columns at heights 0 and 1 count as air, and everything else in
        // the box must be the shell block.
        for (BlockPos pos : BlockPos.m_121940_(spawn.m_7918_(-2, -1, -2), spawn.m_7918_(2, 2, 2))) {
            int dy = pos.m_123342_() - spawn.m_123342_();
            boolean air = Math.abs(pos.m_123341_() - spawn.m_123341_()) < 2 && Math.abs(pos.m_123343_() - spawn.m_123343_()) < 2
                    && dy >= 0 && dy <= 1;
            assertEquals(air ? Blocks.f_50016_ : Blocks.f_50652_, level.m_8055_(pos).m_60734_(), pos.m_123344_());
        }
    }

    private static CitySphere sphere(TestHost host, int chunkX, int chunkZ) {
        return CitySphere.getCitySphere(new ChunkCoord(host.overworld().m_46472_(), chunkX, chunkZ), host.info());
    }

    private static double distance(CitySphere sphere) {
        // Squared distance from the origin to the sphere centre. Squares compare in the same order
        // as distances, so no root is needed.
        return CitySphere.squaredDistance(0, 0, sphere.getCenterPos().m_123341_(), sphere.getCenterPos().m_123343_());
    }
}
