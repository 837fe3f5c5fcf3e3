/*
 * Runs the locate subcommand on a booted test host and checks each reported position against the
 * world. Positions must sit at a chunk centre at height 65 with a house block beside them. The
 * test also checks the empty reply for an unknown id, tab completion of a partial id, and the
 * refusal in a dimension that has no profile.
 */
package mcjty.lostcities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;

class LocateTest {
    @TempDir
    Path dir;

    @Test
    void findsBuildingChunkCentresAndSuggestsIds() throws Exception {
        TestHost host = new TestHost(dir, false, "overworld", "default");
        List<String> found = host.run("/lostcities locate lostcities:house");
        assertFalse(found.isEmpty());
        assertTrue(found.size() <= 7);
        for (String line : found) {
            // Each line reads "Found at x,y,z". The prefix is cut off and the rest is split on
            // commas, so the y part is still text.
            String[] xyz = line.substring("Found at ".length()).split(",");
            int x = Integer.parseInt(xyz[0]);
            int z = Integer.parseInt(xyz[2]);
            // floorMod keeps negative positions right. For x = -8, the centre of chunk -1, it
            // gives 8, where % would give -8.
            assertEquals(8, Math.floorMod(x, 16));
            assertEquals(8, Math.floorMod(z, 16));
            assertEquals("65", xyz[1]);
            // The 8 x 8 house covers one of the four blocks around the centre, whatever its turn.
            boolean built = false;
            for (int dx = -1; dx <= 0; dx++) {
                for (int dz = -1; dz <= 0; dz++) {
                    // A hit at any of the four positions is enough, because |= keeps an earlier
                    // true.
                    built |= !host.overworld().m_8055_(new BlockPos(x + dx, 65, z + dz)).m_60795_();
                }
            }
            assertTrue(built, line);
        }
        assertEquals(List.of(), host.run("/lostcities locate lostcities:nothing"));
        // The trailing tab asks for completion of "ho" instead of running the command.
        assertEquals(List.of("lostcities:house"), host.run("/lostcities locate ho\t"));
    }

    @Test
    void refusesDimensionWithoutProfile() throws Exception {
        TestHost host = new TestHost(dir, false, "the_nether", "default");
        assertEquals(List.of("This dimension doesn't support Lost Cities!"), host.run("/lostcities locate lostcities:house"));
    }
}
