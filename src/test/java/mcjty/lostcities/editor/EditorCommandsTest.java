/*
 * Drives the palette, refreshworld and revert subcommands on an edit-mode host and reads the
 * results back from the staged part and palette files under lostcities-updates. entry renders a
 * symbol's single block or weighted list as one string, and staged applies it to the staged house
 * floor. With these, each test can compare a command's reply, the staged file and the world
 * blocks. Every test boots a fresh host in its own temporary directory, so no test sees another's
 * staged files.
 */
package mcjty.lostcities.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mcjty.lostcities.TestHost;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.varia.Tools;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.PaletteEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;

class EditorCommandsTest {
    /**
     * Every refused edit starts with this prefix. The tests match it with startsWith plus the
     * start of the reason.
     */
    static final String FAILED = "Palette command failed. ";
    /**
     * The reply when the palette name or number given to a shared command does not match what the
     * position now uses.
     */
    static final String AGAIN = FAILED + "The shared palette or symbol at this position changed. Inspect it again.";
    static final ResourceLocation FLOOR = new ResourceLocation("lostcities:house_floor");

    @TempDir
    Path dir;
    TestHost host;

    @BeforeEach
    void boot() throws Exception {
        host = new TestHost(dir, true, "overworld", "default");
    }

    String runLostCities(String line) {
        return host.text("/lostcities " + line);
    }

    String runPalette(String line) {
        return runLostCities("palette " + line);
    }

    String blockAt(BlockPos pos) {
        return Tools.stateToString(host.overworld().m_8055_(pos));
    }

    /**
     * Finds the first entry whose symbol starts with the given char. A single block is returned as
     * its id, and weighted choices are returned as "weight block" pairs joined by commas, such as
     * "96 minecraft:stone_bricks, 32 minecraft:cobblestone". It returns null when no entry uses
     * the symbol.
     */
    static String entry(PaletteRE palette, char symbol) {
        for (PaletteEntry e : palette.getPaletteEntries()) {
            if (e.getChr().charAt(0) == symbol) {
                return e.getBlock() != null ? e.getBlock()
                        : e.getBlocks().stream().map(b -> b.weight() + " " + b.block()).collect(Collectors.joining(", "));
            }
        }
        return null;
    }

    static String staged(char symbol) throws Exception {
        // The staged floor is read again on every call, so the result reflects the last command.
        // It fails when nothing is staged, since read then returns null.
        return entry(PartUpdates.open().read(FLOOR).getLocalPalette(), symbol);
    }

    @Test
    void refreshRepaintsLoadedCopies() throws Exception {
        // Taken before any edit from a turned house elsewhere, to show that the change reaches
        // copies other than the one edited.
        BlockPos far = TestHost.cell(host.rotatedBuilding(), 3, 65, 3);
        runPalette("set 3 65 3 minecraft:bricks");
        // 2 floors x 36 'f' cells in each of the 8 loaded houses.
        assertEquals("Refreshed 576 block(s) in 8 loaded chunk(s).", runLostCities("refreshworld"));
        assertEquals("minecraft:bricks", blockAt(far));
        // A second refresh finds nothing left to change.
        assertEquals("Refreshed 0 block(s) in 0 loaded chunk(s).", runLostCities("refreshworld"));

        // A lone brace makes the staged part unreadable. The refresh reports the error, changes no
        // block, and the earlier bricks stay.
        Files.writeString(host.dir.resolve("lostcities-updates/data/lostcities/lostcities/parts/house_floor.json"), "{");
        assertTrue(runLostCities("refreshworld").matches("Could not refresh lostcities:house_floor \\(.+\\)\nRefreshed 0 block\\(s\\) in 0 .*"));
        assertEquals("minecraft:bricks", blockAt(far));

        TestHost plain = new TestHost(dir.resolve("plain"), false, "overworld", "default");
        assertEquals("This command requires a world created in Lost Cities edit mode.", plain.text("/lostcities refreshworld"));
    }

    @Test
    void revertArchivesAndRestoresChunk() throws Exception {
        BlockPos far = TestHost.cell(host.rotatedBuilding(), 3, 65, 3);
        runPalette("set 3 65 3 minecraft:bricks");
        runLostCities("refreshworld");
        // 72 is the two floors' 36 'f' cells in this one chunk. The staged file is moved under an
        // archive directory, which the next lines confirm.
        assertTrue(runLostCities("revert").matches("Restored 72 block\\(s\\) in this chunk\\.\nArchived 1 part file\\(s\\) in .+archive.+"));
        assertNull(PartUpdates.open().read(FLOOR));
        try (var files = Files.walk(host.dir.resolve("lostcities-updates/archive"))) {
            assertTrue(files.anyMatch(f -> f.endsWith("data/lostcities/lostcities/parts/house_floor.json")));
        }
        // 3 65 3 lies in the chunk where revert ran, so it returns to planks, while the far copy
        // keeps the bricks the refresh gave it.
        assertEquals("minecraft:oak_planks", blockAt(new BlockPos(3, 65, 3)));
        assertEquals("minecraft:bricks", blockAt(far));
    }

    @Test
    void inspectShowsLookedAtCell() {
        // With pitch 90 the player looks straight down at 3 65 3, which inspect uses when no
        // position is given.
        host.run("/tp 3 66 3 0 90");
        assertTrue(runPalette("inspect").startsWith("lostcities:house_floor at 3 65 3 uses symbol 'f' in 36 template cell(s).\n"
                + "World block minecraft:oak_planks\n128/128 minecraft:oak_planks\n[Set] <"));
        String wall = runPalette("inspect 0 65 0");
        // Weights are shown out of 128: '#' is 96 and 32. Each choice carries clickable commands
        // that name the dimension.
        assertTrue(wall.contains("\n96/128 minecraft:stone_bricks [Weight] </lostcities palette in minecraft:overworld "
                + "weight 0 65 0 minecraft:stone_bricks> [Remove] <"), wall);
        assertTrue(wall.contains("\n32/128 minecraft:cobblestone [Weight]"), wall);
        host.run("/tp 0 71 0 0 -90");
        assertTrue(runPalette("inspect").startsWith("Look at a generated part block"));
    }

    @Test
    void editsWritePartFile() throws Exception {
        // A space cell of the turned house; only that template cell gets a new symbol.
        BlockPos space = TestHost.cell(host.rotatedBuilding(), 2, 66, 1);
        runPalette("split " + space.m_123341_() + " 66 " + space.m_123343_() + " minecraft:glass");
        String cells = String.join("", PartUpdates.open().read(FLOOR).getSlices());
        // An equal first and last index means exactly one cell: 74 = 64 + 1 * 8 + 2, which is
        // slice 1, z 1, x 2, the source cell the position came from.
        assertEquals(74, cells.indexOf('!'));
        assertEquals(74, cells.lastIndexOf('!'));
        assertEquals("minecraft:glass", staged('!'));
        // The part's own palette now stands inline, so no named palette supplies its symbols.
        assertFalse(runPalette("inspect " + space.m_123341_() + " 66 " + space.m_123343_()).contains("Shared source"));
        runPalette("set 3 65 3 minecraft:bricks");
        assertEquals("minecraft:bricks", staged('f'));

        // The refusals cover a duplicate choice, removing the only choice, painting the space
        // symbol, and replacing a symbol with hooks (the chest at 1 66 1). The last assertion
        // shows that the chest symbol was left as it was.
        assertTrue(runPalette("add 3 65 3 minecraft:bricks 5").startsWith(FAILED + "That block state is already a choice"));
        assertTrue(runPalette("remove 3 65 3 minecraft:bricks").startsWith(FAILED + "Use set to replace the last"));
        assertTrue(runPalette("set 3 66 1 minecraft:glass").startsWith(FAILED + "Space is reserved"));
        assertTrue(runPalette("set 1 66 1 minecraft:stone").startsWith(FAILED + "This symbol has generation hooks"));
        assertEquals("minecraft:chest", staged('c'));
    }

    @Test
    void sharedEditStagesPalette() throws Exception {
        // 3 66 0 takes 'g' from house_palette. The shared commands below must name that palette
        // and the matching number, and a wrong palette or a wrong number both get the AGAIN reply.
        assertTrue(runPalette("shared inspect 3 66 0").startsWith("Shared palette lostcities:house_palette "));
        assertEquals(AGAIN, runPalette("shared set 3 66 0 lostcities:common 103 minecraft:bricks"));
        assertEquals(AGAIN, runPalette("shared set 3 66 0 lostcities:house_palette 102 minecraft:bricks"));
        host.run("/setblock 0 65 0 minecraft:glass");
        runPalette("shared set 3 66 0 lostcities:house_palette 103 minecraft:bricks");
        assertEquals("minecraft:bricks", entry(PartUpdates.open().readPalette(new ResourceLocation("lostcities:house_palette")), 'g'));
        // A shared edit stages only the palette file, and the part stays unstaged.
        assertNull(PartUpdates.open().read(FLOOR));
        // Only the 8 'g' cells of each house change; the edited '#' cell keeps what it shows.
        assertEquals("Refreshed 64 block(s) in 8 loaded chunk(s).", runLostCities("refreshworld"));
        assertEquals("minecraft:bricks", blockAt(new BlockPos(3, 66, 0)));
        assertEquals("minecraft:glass", blockAt(new BlockPos(0, 65, 0)));
        // A shared split: the new symbol goes to the supplying palette, and this cell of the part takes it.
        LevelChunk chunk = host.overworld().m_7726_().m_7131_(0, 0);
        // Called directly, with the last argument true. The next assertion shows that the new
        // symbol lands in house_palette rather than in the part.
        PaletteEditor.open(host.overworld(), host.info(), chunk, ChunkPartData.get(chunk), new BlockPos(3, 66, 0), true)
                .split(Tools.stringToState("minecraft:glass"));
        assertEquals("minecraft:glass", entry(PartUpdates.open().readPalette(new ResourceLocation("lostcities:house_palette")), '!'));
        // The split cell appears once in each of the two floors, giving 2 per house across 8
        // houses, which is 16.
        assertEquals("Refreshed 16 block(s) in 8 loaded chunk(s).", runLostCities("refreshworld"));
        assertEquals("minecraft:glass", blockAt(new BlockPos(3, 66, 0)));
    }

    @Test
    void inDimensionRunsThere() throws Exception {
        // The nether has no profile in this host, so the command stops before staging anything.
        assertEquals("This dimension doesn't support Lost Cities!", runPalette("in minecraft:the_nether set 3 65 3 minecraft:glass"));
        assertNull(PartUpdates.open().read(FLOOR));
        // From the nether, against the overworld's house at the spawn, whose chunks stay loaded.
        host = new TestHost(dir.resolve("both"), true, "overworld the_nether", "default");
        host.run("/tp minecraft:the_nether 3 66 3");
        // The clickable commands keep the in prefix, so clicking them targets the overworld again.
        assertTrue(runPalette("in minecraft:overworld inspect 3 65 3").contains("[Set] </lostcities palette in minecraft:overworld set 3 65 3>"));
        assertTrue(runPalette("in minecraft:overworld set 3 65 3 minecraft:glass").startsWith("Saved part lostcities:house_floor"));
        assertEquals("minecraft:glass", staged('f'));
    }

    @Test
    void rescaleKeeps128AndOrder() throws Exception {
        // '#' is stone bricks 96, cobblestone 32; these two steps make it 64, 32, 32.
        runPalette("add 0 65 0 minecraft:bricks 25");
        // Weights are rescaled to sum to 128 in their original order. Setting stone bricks to 64
        // leaves 64 for the other two, split 32 and 32.
        runPalette("weight 0 65 0 minecraft:stone_bricks 64");
        assertEquals("64 minecraft:stone_bricks, 32 minecraft:cobblestone, 32 minecraft:bricks", staged('#'));
        // Raising stone bricks to 96 leaves 32, split by the old 32:32 ratio into 16 and 16.
        runPalette("weight 0 65 0 minecraft:stone_bricks 96");
        assertEquals("96 minecraft:stone_bricks, 16 minecraft:cobblestone, 16 minecraft:bricks", staged('#'));
        // 127 would leave only 1 for two other choices, which cannot each keep one.
        assertTrue(runPalette("weight 0 65 0 minecraft:stone_bricks 127").startsWith(FAILED + "Leave at least one"));
        runPalette("remove 0 65 0 minecraft:cobblestone");
        // Removing cobblestone leaves 96 and 16, which sum to 112. Scaled back to 128 they become
        // 109 and 19, still summing to 128.
        assertEquals("109 minecraft:stone_bricks, 19 minecraft:bricks", staged('#'));
    }

    @Test
    void compiledWeightsKeepEveryChoice() throws Exception {
        // A staged shared '#' of weights 1 and 200: the first choice keeps one slot.
        Path palettes = Files.createDirectories(host.dir.resolve("lostcities-updates/data/lostcities/lostcities/palettes"));
        // Stages a copy of the shipped common.json with the '#' choices swapped for cobblestone 1
        // and stone bricks 200. The replace needs the exact original text, or nothing is swapped.
        Files.writeString(palettes.resolve("common.json"), Files.readString(Path.of("src/main/resources/data/lostcities/lostcities/palettes/common.json"))
                .replace("{\"weight\": 96, \"block\": \"minecraft:stone_bricks\"}, {\"weight\": 32, \"block\": \"minecraft:cobblestone\"}",
                        "{\"weight\": 1, \"block\": \"minecraft:cobblestone\"}, {\"weight\": 200, \"block\": \"minecraft:stone_bricks\"}"));
        String wall = runPalette("inspect 0 65 0");
        // The total of 201 is scaled to 128 as 1 and 127, in the file's order.
        assertTrue(wall.contains("\n1/128 minecraft:cobblestone [Weight]") && wall.contains("\n127/128 minecraft:stone_bricks [Weight]"), wall);
    }

    @Test
    void selectNamesSupplier() throws Exception {
        // Chunk 0,0 takes the brick style, chunk 2,0 the stone one; floor 2 is the roof.
        assertEquals("lostcities:common", source(0, 0, 'f'));
        assertEquals("lostcities:house_palette", source(0, 0, 'g'));
        assertEquals("lostcities:style_brick", source(0, 0, 'w'));
        assertEquals("lostcities:style_stone", source(2, 0, 'w'));
        // The roof symbol has no shared source, and "" + turns the null into the text null.
        assertEquals("null", source(0, 2, 'r'));
    }

    /**
     * Builds the BuildingInfo of chunk chunkX, 0 in the overworld, picks the part of the given
     * floor, and asks EditPalettes which named palette supplies the symbol.
     */
    String source(int chunkX, int floor, char symbol) throws Exception {
        BuildingInfo b = BuildingInfo.getBuildingInfo(new ChunkCoord(host.overworld().m_46472_(), chunkX, 0), host.info());
        return "" + new EditPalettes(PartUpdates.open()).select(host.overworld(), b, b.getFloors().get(floor), symbol).sharedSource();
    }
}
