/*
 * Tracks, per chunk, which building-part placement and source cell produced each generated block,
 * and keeps snapshots that let an editor compare, preview and revert those blocks. During
 * generation a Tracker collects placements and cell owners, and finish flattens them into a sorted
 * triple array and registers a ChunkPartData in a static map keyed by chunk position. read and
 * write move that data through chunk NBT. The first time a loaded chunk has data without a
 * baseline, onChunkLoad captures a baseline of the tracked blocks, then lists the chunk as
 * previewable. findChanges compares the world against the baseline or the applied preview, while
 * repaint writes renderer output or reverts, and records what was actually written as the new
 * preview.
 */
package mcjty.lostcities.editor;

import com.google.common.collect.MapMaker;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.Transform;
import mcjty.lostcities.worldgen.lost.cityassets.IBuildingPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chunk-local provenance and editor preview state for edited part models. */
public final class ChunkPartData {
    /**
     * Key for the whole data set inside a chunk's NBT; read and write use it symmetrically.
     */
    private static final String TAG = "lostcities:part_updates";
    /**
     * Data registered by Tracker.finish or read, looked up by chunk position; weak keys keep the
     * map from holding its keys alive.
     */
    private static final Map<ChunkPos, ChunkPartData> CHUNKS = new MapMaker().weakKeys().makeMap();
    /**
     * Chunks that onChunkLoad saw with tracked data; loadedChunks narrows this set to chunks still
     * live on a given server.
     */
    private static final Map<LevelChunk, ChunkPartData> PREVIEWABLE_CHUNKS = new MapMaker().weakKeys().makeMap();

    /**
     * How a placement was applied: both support modes claim cells only through recordSupportCell,
     * while every other mode claims its whole footprint in startPart.
     */
    public enum Mode {
        PART,
        HARD_AIR_PART,
        BRIDGE,
        SUPPORT,
        SCATTERED_SUPPORT,
        WATER_LEVEL_PART
    }

    /**
     * One part placement: y is its base height, paletteX and paletteZ come from the building's
     * chunk coordinates, and xSize, zSize and slices give the source grid used to number source
     * cells.
     */
    public record Placement(String partName, int y, int paletteX, int paletteZ,
                            Transform transform, Mode mode, int xSize, int zSize, int slices) {
        /** Bridge and scattered support placements never rotate their blocks. */
        public boolean rotatesBlocks() {
            return transform != Transform.ROTATE_NONE
                    && mode != Mode.BRIDGE
                    && mode != Mode.SCATTERED_SUPPORT;
        }

        /**
         * Stored field names differ from the component names: xSize is saved as width, zSize as
         * depth and slices as height.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("part", partName);
            tag.m_128405_("y", y);
            tag.m_128405_("paletteX", paletteX);
            tag.m_128405_("paletteZ", paletteZ);
            tag.m_128359_("transform", transform.name());
            tag.m_128359_("mode", mode.name());
            tag.m_128405_("width", xSize);
            tag.m_128405_("depth", zSize);
            tag.m_128405_("height", slices);
            return tag;
        }

        /**
         * Enum names are parsed with valueOf, so a stored transform or mode name that does not
         * exist throws IllegalArgumentException.
         */
        private static Placement load(CompoundTag tag) {
            return new Placement(
                    tag.m_128461_("part"),
                    tag.m_128451_("y"),
                    tag.m_128451_("paletteX"),
                    tag.m_128451_("paletteZ"),
                    Transform.valueOf(tag.m_128461_("transform")),
                    Mode.valueOf(tag.m_128461_("mode")),
                    tag.m_128451_("width"),
                    tag.m_128451_("depth"),
                    tag.m_128451_("height"));
        }
    }

    /**
     * Palette-compressed block snapshot used for both baseline and preview. For the baseline,
     * states holds one palette index per tracked cell in cells order; for the preview, it holds
     * pairs of cell index and palette index. blockEntities is keyed by cell index, and it is null
     * only when loaded from a tag without that list.
     */
    private record Baseline(ListTag palette, int[] states, @Nullable Int2ObjectMap<CompoundTag> blockEntities) {
        @Nullable
        private CompoundTag blockEntity(int state) {
            return blockEntities == null ? null : blockEntities.get(state);
        }
    }

    record Material(BlockState state, @Nullable CompoundTag blockEntity) {}

    /** A tracked source cell and the block currently at its position. */
    record Cell(Placement placement, int sourceIndex, int worldY,
                BlockState current, @Nullable CompoundTag blockEntity, boolean compareTemplateData) {}

    /**
     * Indexed by the second entry of each cell triple.
     */
    private final List<Placement> placements;
    /** Sorted packed y/z/x positions, each followed by placement index and source index. */
    private final int[] cells;
    /**
     * Tracked blocks as found on the first load with this data, or null until captured. Readers
     * copy it into a local so that one call works on a single snapshot.
     */
    private volatile Baseline baseline;
    /**
     * Applied materials that differ from the baseline, or null when nothing is applied.
     */
    private volatile Baseline preview;

    /**
     * Supplies original block entity data when the baseline has no block entity map; repaint calls
     * it only for states flagged by m_155947_.
     */
    @FunctionalInterface
    interface OriginalBlockEntity {
        @Nullable CompoundTag data(Placement placement, int source, BlockState fallback);
    }

    private ChunkPartData(List<Placement> placements, int[] cells) {
        // List.copyOf takes an unmodifiable copy, so later additions to the tracker's list do not
        // reach this data.
        this.placements = List.copyOf(placements);
        this.cells = cells;
    }

    /**
     * Rebuilds what save wrote: baseline and preview stay null when their arrays are absent, and
     * each block entity map stays null when its list is absent.
     */
    private ChunkPartData(CompoundTag tag) {
        List<Placement> loaded = new ArrayList<>();
        for (Tag element : tag.m_128437_("parts", 10)) {
            loaded.add(Placement.load((CompoundTag) element));
        }
        this.placements = List.copyOf(loaded);
        this.cells = tag.m_128465_("cells");
        if (tag.m_128425_("baseline", 11)) {
            this.baseline = new Baseline(
                    tag.m_128437_("states", 10),
                    tag.m_128465_("baseline"),
                    loadBlockEntities(tag, "blockEntities"));
        }
        if (tag.m_128425_("preview", 11)) {
            this.preview = new Baseline(
                    tag.m_128437_("previewStates", 10),
                    tag.m_128465_("preview"),
                    loadBlockEntities(tag, "previewBlockEntities"));
        }
    }

    /**
     * Writes the placements, the cell triples and whichever snapshots exist; the preview keys are
     * prefixed so they do not clash with the baseline keys.
     */
    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag parts = new ListTag();
        placements.forEach(placement -> parts.add(placement.save()));
        tag.m_128365_("parts", parts);
        tag.m_128385_("cells", cells);
        Baseline snapshot = baseline;
        if (snapshot != null) {
            tag.m_128365_("states", snapshot.palette());
            tag.m_128385_("baseline", snapshot.states());
            saveBlockEntities(tag, "blockEntities", snapshot.blockEntities());
        }
        Baseline applied = preview;
        if (applied != null) {
            tag.m_128365_("previewStates", applied.palette());
            tag.m_128385_("preview", applied.states());
            saveBlockEntities(tag, "previewBlockEntities", applied.blockEntities());
        }
        return tag;
    }

    List<Placement> placements() { return placements; }

    public static ChunkPartData get(ChunkAccess chunk) { return CHUNKS.get(chunk.m_7697_()); }

    /**
     * Replaces the entry only when the chunk tag carries saved data; otherwise the map is left as
     * it was.
     */
    public static void read(ChunkAccess chunk, CompoundTag nbt) {
        if (nbt.m_128425_(TAG, 10)) {
            CHUNKS.put(chunk.m_7697_(), new ChunkPartData(nbt.m_128469_(TAG)));
        }
    }

    public static void write(ChunkAccess chunk, CompoundTag nbt) {
        ChunkPartData data = get(chunk);
        if (data != null) {
            nbt.m_128365_(TAG, data.save());
        }
    }

    /**
     * A baseline is captured only when none was loaded, so later comparisons are made against the
     * blocks as first loaded. m_8092_(true) follows, as it does in finish and in repaint after
     * stored data changes.
     */
    public static void onChunkLoad(LevelChunk chunk) {
        ChunkPartData data = get(chunk);
        if (data != null) {
            if (!data.hasBaseline()) {
                data.captureBaseline(chunk);
                chunk.m_8092_(true);
            }
            PREVIEWABLE_CHUNKS.put(chunk, data);
        }
    }

    static Stream<LevelChunk> loadedChunks(MinecraftServer server) {
        return PREVIEWABLE_CHUNKS.keySet().stream().filter(chunk -> {
            // Keeps only chunks in a ServerLevel of this server that are still the instance the
            // chunk source returns for their position, so replaced chunk objects left in the weak
            // map are skipped.
            if (!(chunk.m_62953_() instanceof ServerLevel world) || world.m_7654_() != server) return false;
            LevelChunk current = world.m_7726_().m_7131_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            return current == chunk;
        });
    }

    public boolean hasBaseline() { return baseline != null; }

    /**
     * Reads the block and block entity data at every tracked cell, in cell order, into a fresh
     * palette; the block entity map made here is never null, even when empty.
     */
    private void captureBaseline(LevelChunk chunk) {
        ListTag palette = new ListTag();
        Map<BlockState, Integer> indices = new IdentityHashMap<>();
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        int[] states = new int[cells.length / 3];
        Int2ObjectOpenHashMap<CompoundTag> blockEntities = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < states.length; i++) {
            setPosition(chunk, position, cells[i * 3]);
            BlockState state = chunk.m_8055_(position);
            states[i] = indexState(palette, indices, state);
            CompoundTag entity = BlockEntityTemplate.capture(chunk, position, state);
            if (entity != null) blockEntities.put(i, entity);
        }
        baseline = new Baseline(palette, states, blockEntities);
    }

    /**
     * Requires a captured baseline. A cell's expected block is its preview material when the
     * preview covers it, otherwise the baseline state. A cell is reported when its state differs,
     * when its block entity data differs from the snapshot that supplied the expected block, or in
     * the case below.
     */
    List<Cell> findChanges(LevelChunk chunk, HolderGetter<Block> blocks) {
        List<BlockState> decoded = decodePalette(baseline, blocks);
        Int2ObjectMap<Material> applied = appliedPreview(blocks);
        List<Cell> changed = new ArrayList<>();
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        for (int i = 0; i < baseline.states().length; i++) {
            int base = i * 3;
            setPosition(chunk, position, cells[base]);
            BlockState current = chunk.m_8055_(position);
            Material previewMaterial = applied.get(i);
            Baseline expectedSnapshot = previewMaterial == null ? baseline : preview;
            BlockState expected = previewMaterial == null ? decoded.get(baseline.states()[i]) : previewMaterial.state();
            CompoundTag currentData = BlockEntityTemplate.capture(chunk, position, current);
            boolean replaced = !sameState(current, expected);
            // When the expected snapshot has no block entity map and the unchanged state is
            // flagged by m_155947_, the stored data cannot be compared, so the cell is reported
            // with compareTemplateData set.
            boolean legacyVolatileDataAdded = !replaced && current.m_155947_()
                    && expectedSnapshot.blockEntities() == null;
            if (replaced || legacyVolatileDataAdded || !Objects.equals(currentData, expectedSnapshot.blockEntity(i))) {
                // The triple gives the placement index at base + 1 and the source index at base +
                // 2.
                changed.add(new Cell(placements.get(cells[base + 1]), cells[base + 2], position.m_123342_(), current, currentData, legacyVolatileDataAdded));
            }
        }
        return changed;
    }

    /**
     * Chooses one cell's material from its baseline material and the material now previewed there,
     * which is the baseline material when no preview covers the cell.
     */
    @FunctionalInterface
    interface Preview {
        Material material(Placement placement, int sourceIndex, BlockPos position, Material original, Material previous);
    }

    /** Finds the tracked source cell at a world-space position, or null if there is none. */
    Cell cellAt(LevelChunk chunk, BlockPos position) {
        // Positions outside the build height are rejected before packing.
        if (chunk.m_151570_(position)) return null;
        // Packs as Tracker.addCell does. For y = -3, z = 2, x = 5 this gives -768 | 32 | 5 = -731.
        // Ordering by the packed int is ordering by y, then z, then x, even for negative y.
        int packed = position.m_123342_() << 8 | (position.m_123343_() & 15) << 4 | position.m_123341_() & 15;
        int low = 0;
        int high = cells.length / 3 - 1;
        // Binary search over the sorted first entries of the triples, stepping three ints per
        // cell.
        while (low <= high) {
            int index = (low + high) >>> 1;
            int base = index * 3;
            // Block entity data is left null here; the cell carries only the current state.
            if (cells[base] == packed) return new Cell(placements.get(cells[base + 1]), cells[base + 2],
                    position.m_123342_(), chunk.m_8055_(position), null, false);
            if (cells[base] < packed) low = index + 1;
            else high = index - 1;
        }
        return null;
    }

    boolean hasPreview() { return preview != null; }

    /**
     * Writes the renderer's materials, or reverts to the baseline when no renderer is given.
     * Returns the number of cells that were written.
     */
    int repaint(LevelChunk chunk, OriginalBlockEntity legacyOriginal, @Nullable Preview renderer) {
        // A null renderer reverts every cell to its baseline material and, unlike rendering, does
        // not skip cells whose preview is unchanged.
        boolean revert = renderer == null;
        ServerLevel level = (ServerLevel) chunk.m_62953_();
        HolderGetter<Block> blocks = level.m_246945_(Registries.f_256747_);
        List<BlockState> decoded = decodePalette(baseline, blocks);
        Int2ObjectMap<Material> currentPreview = appliedPreview(blocks);
        Int2ObjectOpenHashMap<Material> desiredPreview = new Int2ObjectOpenHashMap<>();
        Int2ObjectOpenHashMap<Material> writes = new Int2ObjectOpenHashMap<>();
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        for (int i = 0; i < baseline.states().length; i++) {
            int base = i * 3;
            setPosition(chunk, position, cells[base]);
            BlockState original = decoded.get(baseline.states()[i]);
            Placement placement = placements.get(cells[base + 1]);
            int source = cells[base + 2];
            // A baseline without a block entity map asks legacyOriginal for the original data of
            // states flagged by m_155947_.
            boolean fallback = baseline.blockEntities() == null && original.m_155947_();
            CompoundTag originalData = fallback ? legacyOriginal.data(placement, source, original)
                    : baseline.blockEntity(i);
            Material baseMaterial = new Material(original, originalData);
            // Cells without an applied preview count as currently showing the baseline.
            Material previous = currentPreview.getOrDefault(i, baseMaterial);
            Material desired = revert
                    ? baseMaterial
                    : renderer.material(placement, source, position, baseMaterial, previous);
            // desiredPreview keeps only cells whose desired material differs from the baseline, so
            // a full revert leaves it empty.
            if (!sameMaterial(baseMaterial, desired)) desiredPreview.put(i, desired);
            // Unless reverting, cells whose material did not change are not written again.
            if (!revert && sameMaterial(previous, desired)) continue;
            BlockState current = chunk.m_8055_(position);
            // Block entity data only matters for the skip check when the baseline has a block
            // entity map or some data is expected; without a map and with no data on either side,
            // matching states are enough.
            boolean dataChanged = !fallback || originalData != null || desired.blockEntity() != null;
            if (sameState(current, desired.state())
                    && (!dataChanged || Objects.equals(BlockEntityTemplate.capture(chunk, position, current),
                    desired.blockEntity()))) {
                continue;
            }
            writes.put(i, desired);
        }
        // Writes run in ascending cell order, which follows the packed position: lowest y first,
        // then z, then x.
        int writeCount = 0;
        int[] writeCells = writes.keySet().toIntArray();
        Arrays.sort(writeCells);
        for (int index : writeCells) {
            setPosition(chunk, position, cells[index * 3]);
            Material desired = writes.get(index);
            // The state is set only when it differs, and written stays false when the set call
            // returns false.
            boolean written = !sameState(chunk.m_8055_(position), desired.state())
                    && level.m_7731_(position, desired.state(), 50);
            BlockState placed = chunk.m_8055_(position);
            // Reading the block back catches writes that did not take or that were altered during
            // placement.
            boolean complete = sameState(placed, desired.state());
            // Block entity data is restored only once the state is right, and a successful restore
            // also counts as a write.
            if (complete && !Objects.equals(BlockEntityTemplate.capture(chunk, position, placed), desired.blockEntity())) {
                complete = BlockEntityTemplate.restore(level, position, placed, desired.blockEntity());
                written |= complete;
            }
            if (written) writeCount++;
            // A cell that could not be written keeps its previous preview state.
            if (!complete) {
                // A cell previewed as material P whose write failed keeps P in the preview, and a
                // cell with no prior preview is dropped from it, so the preview keeps matching the
                // world.
                if (currentPreview.containsKey(index)) desiredPreview.put(index, currentPreview.get(index));
                else desiredPreview.remove(index);
            }
        }
        // The preview is re-encoded only when its contents changed.
        if (!desiredPreview.equals(currentPreview)) {
            savePreview(desiredPreview);
            chunk.m_8092_(true);
        }
        return writeCount;
    }

    /** Saves exactly the final materials that differ from the saved chunk. */
    private void savePreview(Int2ObjectMap<Material> updates) {
        // An empty update set clears the preview instead of storing an empty snapshot, so
        // hasPreview then reports false.
        if (updates.isEmpty()) {
            preview = null;
            return;
        }
        ListTag palette = new ListTag();
        Map<BlockState, Integer> indices = new IdentityHashMap<>();
        Int2ObjectOpenHashMap<CompoundTag> blockEntities = new Int2ObjectOpenHashMap<>();
        // Two ints per changed cell, the cell index then the palette index, in ascending cell
        // order.
        int[] states = new int[updates.size() * 2];
        int cursor = 0;
        int[] changedCells = updates.keySet().toIntArray();
        Arrays.sort(changedCells);
        for (int changedCell : changedCells) {
            states[cursor++] = changedCell;
            Material changed = updates.get(changedCell);
            states[cursor++] = indexState(palette, indices, changed.state());
            if (changed.blockEntity() != null) {
                blockEntities.put(changedCell, changed.blockEntity());
            }
        }
        preview = new Baseline(palette, states, blockEntities);
    }

    /**
     * Decodes the preview pairs into a map from cell index to material, or returns an empty map
     * when there is no preview.
     */
    private Int2ObjectMap<Material> appliedPreview(HolderGetter<Block> blocks) {
        Int2ObjectOpenHashMap<Material> result = new Int2ObjectOpenHashMap<>();
        Baseline snapshot = preview;
        if (snapshot == null) return result;
        List<BlockState> decoded = decodePalette(snapshot, blocks);
        for (int i = 0; i < snapshot.states().length; i += 2) {
            int cell = snapshot.states()[i];
            result.put(cell, new Material(decoded.get(snapshot.states()[i + 1]), snapshot.blockEntity(cell)));
        }
        return result;
    }

    @Nullable
    private static Int2ObjectMap<CompoundTag> loadBlockEntities(CompoundTag tag, String key) {
        // A missing list yields null, which callers treat as a snapshot without block entity data;
        // a present but empty list yields an empty map.
        if (!tag.m_128425_(key, 9)) return null;
        Int2ObjectOpenHashMap<CompoundTag> result = new Int2ObjectOpenHashMap<>();
        for (Tag entry : tag.m_128437_(key, 10)) {
            CompoundTag indexed = (CompoundTag) entry;
            result.put(indexed.m_128451_("cell"), indexed.m_128469_("data"));
        }
        return result;
    }

    /**
     * A null map writes no list, so it loads back as null.
     */
    private static void saveBlockEntities(CompoundTag tag, String key, @Nullable Int2ObjectMap<CompoundTag> data) {
        if (data == null) return;
        ListTag list = new ListTag();
        for (Int2ObjectMap.Entry<CompoundTag> entry : data.int2ObjectEntrySet()) {
            CompoundTag indexed = new CompoundTag();
            indexed.m_128405_("cell", entry.getIntKey());
            indexed.m_128365_("data", entry.getValue());
            list.add(indexed);
        }
        tag.m_128365_(key, list);
    }

    /**
     * Entries decode in order, so a list position equals the palette index stored in states.
     */
    private static List<BlockState> decodePalette(Baseline snapshot, HolderGetter<Block> blocks) {
        List<BlockState> states = new ArrayList<>();
        for (Tag tag : snapshot.palette()) {
            states.add(NbtUtils.m_247651_(blocks, (CompoundTag) tag));
        }
        return states;
    }

    /**
     * Assigns palette indices in first-seen order, keyed by BlockState instance: for states A, B,
     * A the palette becomes [A, B] and the returned indices are 0, 1, 0.
     */
    private static int indexState(ListTag palette, Map<BlockState, Integer> indices, BlockState state) {
        return indices.computeIfAbsent(state, value -> {
            int index = palette.size();
            palette.add(NbtUtils.m_129202_(value));
            return index;
        });
    }

    /**
     * States are compared by identity, except that any two states that both satisfy m_60795_ count
     * as the same.
     */
    private static boolean sameState(BlockState left, BlockState right) {
        return left == right || left.m_60795_() && right.m_60795_();
    }

    /**
     * Materials match when their states match under sameState and their block entity data is
     * equal, with null equal only to null.
     */
    private static boolean sameMaterial(Material left, Material right) {
        return sameState(left.state(), right.state())
                && Objects.equals(left.blockEntity(), right.blockEntity());
    }

    /**
     * Low four bits give local x and the next four give local z, while the arithmetic shift by 8
     * keeps a negative y. With -731 and a chunk origin of (32, 48) this sets (37, -3, 50).
     */
    private static void setPosition(LevelChunk chunk, BlockPos.MutableBlockPos position, int packedPosition) {
        position.m_122178_(chunk.m_7697_().m_45604_() + (packedPosition & 15),
                packedPosition >> 8,
                chunk.m_7697_().m_45605_() + (packedPosition >> 4 & 15));
    }

    /**
     * Records which part placement and source cell own each block in one generated chunk.
     * Writes always take over a cell; other claims only fill cells that are not yet owned.
     */
    public static final class Tracker {
        private record Owner(int placement, int source) {}

        /**
         * Cells are recorded only for y from minY inclusive to maxY exclusive.
         */
        private final int minY;
        private final int maxY;
        private final List<Placement> placements = new ArrayList<>();
        private final Int2ObjectOpenHashMap<Owner> cells = new Int2ObjectOpenHashMap<>();
        /**
         * Index into placements of the part being built, or -1 between parts.
         */
        private int activePart = -1;
        /**
         * Chunk-local origin of the active part, used to map written positions back to source
         * coordinates.
         */
        private int offsetX;
        private int offsetZ;
        /**
         * Cleared by finishConstruction, after which writes and support claims are ignored.
         */
        private boolean recording = true;

        public Tracker(int minY, int maxY) {
            this.minY = minY;
            this.maxY = maxY;
        }

        /**
         * Registers a placement and makes it active. Modes other than the two support modes claim
         * every cell of the rotated footprint without overwriting, so earlier owners keep their
         * cells. Support modes claim cells later, as recordSupportCell reports them.
         */
        public void startPart(BuildingInfo info, IBuildingPart part, int x, int y, int z,
                Transform transform, Mode mode) {
            activePart = placements.size();
            offsetX = x;
            offsetZ = z;
            placements.add(new Placement(part.getName(), y, info.coord.chunkX(), info.coord.chunkZ(),
                    transform, mode, part.getXSize(), part.getZSize(), part.getSliceCount()));
            if (mode == Mode.SUPPORT || mode == Mode.SCATTERED_SUPPORT) return;
            for (int sourceX = 0; sourceX < part.getXSize(); sourceX++) {
                for (int sourceZ = 0; sourceZ < part.getZSize(); sourceZ++) {
                    int worldX = x + transform.rotateX(sourceX, sourceZ);
                    int worldZ = z + transform.rotateZ(sourceX, sourceZ);
                    for (int sourceY = 0; sourceY < part.getSliceCount(); sourceY++) {
                        addCell(worldX, y + sourceY, worldZ, sourceX, sourceY, sourceZ, false);
                    }
                }
            }
        }

        /**
         * Writes after this point clear ownership instead of claiming it.
         */
        public void endPart() { activePart = -1; }

        public void finishConstruction() { recording = false; }

        public void recordWrite(int x, int y, int z) {
            if (!recording) return;
            // A write outside any part removes the cell's owner, since that block no longer comes
            // from a tracked part.
            if (activePart < 0) {
                cells.remove(y << 8 | z << 4 | x);
                return;
            }
            recordPartCell(placements.get(activePart), x, y, z, true);
        }

        public void recordSupportCell(int x, int y, int z) {
            // Support claims apply only while a support-mode part is active, and they never take a
            // cell from an existing owner.
            if (!recording || activePart < 0) return;
            Placement active = placements.get(activePart);
            if (active.mode() != Mode.SUPPORT && active.mode() != Mode.SCATTERED_SUPPORT) return;
            recordPartCell(active, x, y, z, false);
        }

        private void recordPartCell(Placement active, int x, int y, int z, boolean overwrite) {
            // The opposite transform maps a chunk-local position, relative to the startPart
            // offsets, back into the part's unrotated source grid.
            Transform inverse = active.transform().getOpposite();
            int sourceX = inverse.rotateX(x - offsetX, z - offsetZ);
            int sourceZ = inverse.rotateZ(x - offsetX, z - offsetZ);
            int sourceY = switch (active.mode()) {
                // Support columns repeat the slices: with base y 64 and 4 slices, y = 62 gives
                // floorMod(-2, 4) = 2, and so does y = 70. A part with zero slices makes floorMod
                // throw here.
                case SUPPORT -> Math.floorMod(y - active.y(), active.slices());
                // Scattered supports always map to the bottom slice.
                case SCATTERED_SUPPORT -> 0;
                default -> y - active.y();
            };
            addCell(x, y, z, sourceX, sourceY, sourceZ, overwrite);
        }

        private void addCell(int x, int y, int z, int sourceX, int sourceY, int sourceZ, boolean overwrite) {
            // Cells outside the chunk or the build range are dropped without error.
            if (x < 0 || x >= 16 || z < 0 || z >= 16 || y < minY || y >= maxY) return;
            int key = y << 8 | z << 4 | x;
            if (overwrite || !cells.containsKey(key)) {
                Placement active = placements.get(activePart);
                // The source index is ordered by y, then z, then x: with xSize 4 and zSize 3,
                // source x 1, y 1, z 2 gives (1 * 3 + 2) * 4 + 1 = 21.
                int source = (sourceY * active.zSize() + sourceZ) * active.xSize() + sourceX;
                cells.put(key, new Owner(activePart, source));
            }
        }

        /**
         * With no placements, any old entry for the chunk is removed and no part data is returned.
         */
        public List<EditModeData.PartData> finish(ChunkAccess chunk) {
            if (placements.isEmpty()) {
                CHUNKS.remove(chunk.m_7697_());
                return List.of();
            }
            // Flattens the owners into the triple layout, sorted by packed position so that cellAt
            // can binary search.
            int[] flat = new int[cells.size() * 3];
            int cursor = 0;
            int[] keys = cells.keySet().toIntArray();
            Arrays.sort(keys);
            for (int key : keys) {
                Owner owner = cells.get(key);
                flat[cursor++] = key;
                flat[cursor++] = owner.placement();
                flat[cursor++] = owner.source();
            }
            CHUNKS.put(chunk.m_7697_(), new ChunkPartData(placements, flat));
            chunk.m_8092_(true);
            // One entry per placement, in placement order, with repeats kept.
            return placements.stream().map(placement -> new EditModeData.PartData(placement.partName(), placement.y())).toList();
        }
    }
}
