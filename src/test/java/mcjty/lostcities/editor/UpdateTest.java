/*
 * Tests the update subcommand, which turns world edits inside recorded parts into staged part
 * files. An edit is mapped back into the part's unturned orientation and reuses a symbol whose
 * block matches or gets a new one. When two placements of one part disagree, each version is
 * written under conflicts instead of being staged. Each test starts an edit-mode host and
 * teleports the player above the centre of the nearest turned house.
 */
package mcjty.lostcities.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mcjty.lostcities.TestHost;
import mcjty.lostcities.varia.Tools;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest {
    private static final ResourceLocation FLOOR = new ResourceLocation("lostcities:house_floor");

    @TempDir
    Path dir;
    private TestHost host;
    private BuildingInfo info;

    @BeforeEach
    void boot() throws Exception {
        host = new TestHost(dir, true, "overworld", "default");
        info = host.rotatedBuilding();
        // chunk * 16 + 8 is the chunk centre, and height 80 lies above the roof, which starts at
        // 71.
        host.run("/tp " + (info.coord.chunkX() * 16 + 8) + " 80 " + (info.coord.chunkZ() * 16 + 8));
    }

    private void set(BlockPos pos, String block) {
        host.run("/setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + block);
    }

    @Test
    void exportsEditInPartOrientation() throws Exception {
        // The house in chunk -1,0 is turned 90 degrees: its stairs, north at source x 1, z 6 of slice 1, face east.
        BlockPos stairs = new BlockPos(-7, 66, 1);
        assertEquals("minecraft:oak_stairs[facing=east]", Tools.stateToString(host.overworld().m_8055_(stairs)));
        set(stairs, "minecraft:oak_stairs[facing=south]");
        assertTrue(host.text("/lostcities update").startsWith("Exported 1 part file(s) to "));
        BuildingPartRE part = PartUpdates.open().read(FLOOR);
        // Slice 1 at z 6, x 1 is character 6 * 8 + 1 = 49 of the slice string.
        assertEquals("minecraft:oak_stairs[facing=east]", EditorCommandsTest.entry(part.getLocalPalette(), part.getSlices().get(1).charAt(6 * 8 + 1)));
        // A second update finds nothing new, since the staged file already matches the world.
        assertEquals(List.of("No new edits to export from the recorded parts."), host.run("/lostcities update"));
    }

    @Test
    void reusesOwnSymbolAndAllocatesNewOne() throws Exception {
        set(TestHost.cell(info, 0, 65, 0), "minecraft:oak_planks");
        set(TestHost.cell(info, 1, 65, 0), "minecraft:bricks");
        host.run("/lostcities update");
        String floor = PartUpdates.open().read(FLOOR).getSlices().get(0);
        assertEquals('f', floor.charAt(0));
        assertEquals("minecraft:bricks", EditorCommandsTest.entry(PartUpdates.open().read(FLOOR).getLocalPalette(), floor.charAt(1)));
        // The new symbol is none of the house's existing symbols, space included.
        assertFalse("#fwgcts ".contains(floor.substring(1, 2)));
    }

    @Test
    void conflictingPlacementsGiveAlternatives() throws Exception {
        set(TestHost.cell(info, 3, 66, 3), "minecraft:glass");
        set(TestHost.cell(info, 3, 69, 3), "minecraft:bricks");
        assertEquals(List.of("Conflicting edits to lostcities:house_floor. Copy a chosen alternative into data/ to preview it.",
                "No new edits to export from the recorded parts."), host.run("/lostcities update"));
        try (var files = Files.list(dir.resolve("lostcities-updates/conflicts"))) {
            // One alternative is written per conflicting placement, named by its height, such as
            // y65.
            assertEquals(2, files.count());
        }
        assertNull(PartUpdates.open().read(FLOOR));
        // The y65 alternative, copied into data/, stages the part under its own id: the other copies take its glass.
        Path file = Path.of("lostcities/lostcities/parts/house_floor.json");
        Files.copy(dir.resolve("lostcities-updates/conflicts/y65").resolve(file),
                Files.createDirectories(dir.resolve("lostcities-updates/data/lostcities/lostcities/parts")).resolve(file.getFileName()));
        assertEquals("Refreshed 17 block(s) in 9 loaded chunk(s).", host.text("/lostcities refreshworld"));
        // The spawn house at 3 66 3, which was never edited, takes the glass too.
        assertEquals("minecraft:glass", Tools.stateToString(host.overworld().m_8055_(new BlockPos(3, 66, 3))));
    }

    @Test
    void refusesChunksWithoutBaselineOrOutsideEditMode() throws Exception {
        LevelChunk chunk = host.overworld().m_7726_().m_7131_(info.coord.chunkX(), info.coord.chunkZ());
        // A tracker started and finished by hand records a placement for the chunk without a
        // baseline, so update must decline the chunk rather than export from it.
        ChunkPartData.Tracker tracker = new ChunkPartData.Tracker(-64, 320);
        tracker.startPart(info, info.getFloors().get(0), 0, 65, 0, info.transform, ChunkPartData.Mode.PART);
        tracker.finish(chunk);
        assertEquals(List.of("The target chunk's edit data is still being prepared. Try again after it loads."), host.run("/lostcities update"));

        TestHost plain = new TestHost(dir.resolve("plain"), false, "overworld", "default");
        assertEquals(List.of("This command requires a world created in Lost Cities edit mode."), plain.run("/lostcities update"));
    }
}
