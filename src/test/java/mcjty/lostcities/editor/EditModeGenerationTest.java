/*
 * Checks what generation in edit mode records. Each chunk gets a ChunkPartData with its placements
 * and cells, and the level's EditModeData gets each chunk's part names and heights, which must
 * survive a save and load. A world outside edit mode records neither. The second test edits a
 * block, moves away until the chunk unloads, and returns, to check that the cells and baseline
 * came back with it, so the edit still shows as a change.
 */
package mcjty.lostcities.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import mcjty.lostcities.TestHost;
import mcjty.lostcities.worldgen.lost.BuildingInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditModeGenerationTest {
    private static final String FLOOR = "lostcities:house_floor";

    @TempDir
    Path dir;

    /**
     * Returns whatever the chunk source holds for that chunk. The unload test expects null here
     * once the player has moved away.
     */
    private static LevelChunk chunk(ServerLevel level, BuildingInfo info) {
        return level.m_7726_().m_7131_(info.coord.chunkX(), info.coord.chunkZ());
    }

    /** The chest stands at source x 1, z 1 of the floor part's slice 1. */
    private static BlockPos chest(ServerLevel level, LevelChunk chunk, int y) {
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(chunk.m_7697_().m_45604_(), y, chunk.m_7697_().m_45605_()),
                new BlockPos(chunk.m_7697_().m_45604_() + 15, y, chunk.m_7697_().m_45605_() + 15))) {
            if (level.m_8055_(pos).m_60713_(Blocks.CHEST)) {
                return pos;
            }
        }
        throw new AssertionError("no chest at y " + y);
    }

    @Test
    void recordsPartsAndCellsInEditModeOnly() throws Exception {
        TestHost host = new TestHost(dir, true, "overworld", "default");
        ServerLevel level = host.overworld();
        BuildingInfo info = host.rotatedBuilding();
        LevelChunk chunk = chunk(level, info);
        ChunkPartData data = ChunkPartData.get(chunk);
        // Two floor parts and a roof, in placement order.
        assertEquals(List.of(FLOOR, FLOOR, "lostcities:house_roof"), data.placements().stream().map(ChunkPartData.Placement::partName).toList());
        EditModeData saved = EditModeData.getData(level);
        // Floors start at 65 and 68 and the roof at 71, so each floor part is 3 high.
        assertEquals(List.of(new EditModeData.PartData(FLOOR, 65), new EditModeData.PartData(FLOOR, 68),
                new EditModeData.PartData("lostcities:house_roof", 71)), saved.getPartData(info.coord));
        // The save's list, read back by the load, is the same list.
        assertEquals(saved.getPartData(info.coord), new EditModeData(saved.m_7176_(new CompoundTag())).getPartData(info.coord));
        // Height 69 is slice 1 of the second floor (68 + 1), so this chest's cell belongs to
        // placement 1.
        ChunkPartData.Cell cell = data.cellAt(chunk, chest(level, chunk, 69));
        assertEquals(data.placements().get(1), cell.placement());
        // The source index is slice * 64 + z * 8 + x, taken in the part's unturned layout even
        // though this building is turned. Slice 1, z 1, x 1 gives 64 + 8 + 1 = 73.
        assertEquals(64 + 8 + 1, cell.sourceIndex());
        assertTrue(data.hasBaseline());

        // A second host in its own directory, without edit mode, is queried at the same
        // info.coord.
        TestHost plain = new TestHost(dir.resolve("plain"), false, "overworld", "default");
        assertNull(ChunkPartData.get(chunk(plain.overworld(), info)));
        assertEquals(List.of(), EditModeData.getData(plain.overworld()).getPartData(info.coord));
    }

    @Test
    void keepsCellsAndBaselineThroughUnloadAndLoad() throws Exception {
        TestHost host = new TestHost(dir, true, "overworld", "default");
        ServerLevel level = host.overworld();
        BuildingInfo info = host.rotatedBuilding();
        // Height 66 is slice 1 of the first floor at 65, so this chest has the same source cell as
        // in the first test.
        BlockPos edited = chest(level, chunk(level, info), 66);
        host.run("/setblock " + edited.m_123341_() + " 66 " + edited.m_123343_() + " minecraft:glass");
        // Moving far off is expected to unload the house chunk, which the next assertion checks.
        host.run("/tp 1000 70 1000");
        assertNull(chunk(level, info));
        host.run("/tp 0 80 0");
        LevelChunk loaded = chunk(level, info);
        ChunkPartData data = ChunkPartData.get(loaded);
        // The reloaded cells still map the edited position to index 73.
        assertEquals(64 + 8 + 1, data.cellAt(loaded, edited).sourceIndex());
        // Captured again, the baseline would hold the glass and show no change.
        assertEquals(List.of(edited.m_123342_()), data.findChanges(loaded, level.m_246945_(Registries.f_256747_)).stream()
                .map(ChunkPartData.Cell::worldY).toList());
        // Loading the stored data must not leave the chunk marked as needing a save.
        assertFalse(loaded.isUnsaved());
    }
}
