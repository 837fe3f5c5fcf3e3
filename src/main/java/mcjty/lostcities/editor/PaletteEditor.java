/*
 * Opens an edit session on the palette symbol of one recorded part cell. open finds the cell and
 * loads the part, preferring the workspace copy over the registry entry. The constructor resolves
 * the cell's symbol, its compiled palette and current weights, and the palette that will be
 * written: the shared source for shared edits, the local palette otherwise. set, add, weight and
 * remove build a new weight map, mostly through rescale, and write it through change and save;
 * split gives the cell a fresh symbol instead. All state is captured at construction and is not
 * refreshed after a write, so a further edit needs a new editor.
 */
package mcjty.lostcities.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.varia.Tools;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.CompiledPalette;
import mcjty.lostcities.worldgen.lost.cityassets.Palette;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.BlockEntry;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;
import mcjty.lostcities.worldgen.lost.regassets.data.PaletteEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Edits the palette symbol of a recorded part cell. Shared edits write the palette that
 * supplies the symbol; other edits write the part's local palette.
 */
public final class PaletteEditor {
    /**
     * The weights of one symbol's choices add up to this value after set, and after add, weight or
     * remove when the old weights already added up to it.
     */
    public static final int TOTAL_WEIGHT = 128;

    private final ServerLevel level;
    private final IDimensionInfo dimension;
    private final ChunkPartData data;
    private final ChunkPartData.Cell cell;
    private final PartUpdates workspace;
    private final EditPalettes editPalettes;
    private final BuildingPartRE asset;
    private final BuildingPart part;
    /**
     * Null when the part has neither an inline palette nor a reference name; save then starts from
     * an empty entry list.
     */
    private final PaletteRE targetPalette;
    /**
     * The named palette that supplies the symbol, as found by EditPalettes.select; null when no
     * named palette does.
     */
    private final ResourceLocation sharedSource;
    private final boolean shared;
    private final CompiledPalette palette;
    private final char symbol;
    /**
     * The symbol's current choices as compiled for this cell's chunk, used both to check edits and
     * as the input to rescale.
     */
    private final Map<BlockState, Integer> weights;

    public record Entry(ResourceLocation part, char symbol, int uses, BlockState liveState,
                        boolean rotated, ResourceLocation sharedSource, Map<BlockState, Integer> weights) {
    }

    private PaletteEditor(ServerLevel level, IDimensionInfo dimension, ChunkPartData data,
                          ChunkPartData.Cell cell, PartUpdates workspace,
                          BuildingPartRE asset, boolean shared) throws IOException {
        this.level = level;
        this.dimension = dimension;
        this.data = data;
        this.cell = cell;
        this.workspace = workspace;
        this.editPalettes = new EditPalettes(workspace);
        this.asset = asset;
        this.part = new BuildingPart(asset);
        // The symbol is the character in the part's slices at the cell's source index, before any
        // palette lookup.
        this.symbol = PartUpdater.sourceSymbol(asset, cell.sourceIndex());

        // The palette is compiled for the chunk that PartUpdater assigns to this placement,
        // because style palettes can differ between chunks.
        BuildingInfo info = BuildingInfo.getBuildingInfo(PartUpdater.paletteCoord(level, cell.placement()), dimension);
        EditPalettes.Selection selection = editPalettes.select(level, info, part, symbol);
        this.palette = selection.palette();
        this.sharedSource = selection.sharedSource();
        this.shared = shared;
        // A shared edit needs a named palette to write to, and space cannot be edited as a shared
        // symbol.
        if (shared && (sharedSource == null || symbol == ' ')) {
            throw new IllegalArgumentException("This cell has no editable shared palette symbol.");
        }
        this.targetPalette = shared ? editPalettes.asset(level, sharedSource)
                : editPalettes.localAsset(level, asset);
        this.weights = palette.getWeights(symbol);
    }

    public static PaletteEditor open(ServerLevel level, IDimensionInfo dimension, LevelChunk chunk,
                                     ChunkPartData data, BlockPos pos, boolean shared) throws IOException {
        // Maps the world position to the recorded cell of the part placed there.
        ChunkPartData.Cell cell = data.cellAt(chunk, pos);
        if (cell == null) {
            throw new IllegalArgumentException("This position has no recorded part cell.");
        }

        ResourceLocation id = DataTools.fromName(cell.placement().partName());
        BuildingPartRE original = level.m_9598_().m_175515_(CustomRegistries.PART_REGISTRY_KEY).m_7745_(id);
        if (original == null) {
            throw new IllegalArgumentException("Part " + id + " is missing from the active datapacks.");
        }

        PartUpdates workspace = PartUpdates.open();
        BuildingPartRE override = workspace.read(id);
        // A part already staged in the workspace is edited further instead of starting again from
        // the registry version.
        BuildingPartRE source = override == null ? original : override;
        // Checks that the part's shape still matches the recorded placement before any cell index
        // is trusted.
        PartUpdater.checkDimensions(cell.placement(), source);
        return new PaletteEditor(level, dimension, data, cell, workspace, source.setRegistryName(id), shared);
    }

    public Entry inspect() {
        int uses = 0;
        // Counts every occurrence of the symbol in all slices of this part, not only in the
        // current cell's slice.
        for (String slice : asset.getSlices()) {
            for (int i = 0; i < slice.length(); i++) {
                if (slice.charAt(i) == symbol) {
                    uses++;
                }
            }
        }
        return new Entry(part.getId(), symbol, uses, cell.current(), cell.placement().rotatesBlocks(),
                sharedSource, Collections.unmodifiableMap(weights));
    }

    public ResourceLocation targetId() {
        return shared ? sharedSource : part.getId();
    }

    /**
     * Lets a caller confirm that the palette and symbol it was shown earlier are still the ones at
     * this cell before writing a shared edit.
     */
    public void requireSharedTarget(ResourceLocation expected, int expectedSymbol) {
        if (!expected.equals(sharedSource) || expectedSymbol != symbol) {
            throw new IllegalArgumentException("The shared palette or symbol at this position changed. Inspect it again.");
        }
    }

    /** Replaces the whole weighted choice with one block state. */
    public void set(BlockState state) throws IOException {
        // A single choice always gets the full weight of 128.
        change(Map.of(state, TOTAL_WEIGHT));
    }

    /** Adds a choice and rebalances the other weights over the remaining slots. */
    public void add(BlockState state, int weight) throws IOException {
        // Adding needs an existing choice to take slots from, so an undefined symbol must be given
        // a state with set first.
        if (weights.isEmpty()) {
            throw new IllegalArgumentException("Set a block state before adding weighted choices.");
        }
        if (weights.containsKey(state)) {
            throw new IllegalArgumentException("That block state is already a choice. Use weight to adjust it.");
        }
        change(rescale(state, weight));
    }

    /** Changes one existing choice and rebalances the other choices proportionally. */
    public void weight(BlockState state, int weight) throws IOException {
        // A lone choice must hold all 128 slots, so its weight cannot change until a second choice
        // exists.
        requireChoice(state);
        if (weights.size() == 1) {
            throw new IllegalArgumentException("Add a second choice before adjusting weights.");
        }
        change(rescale(state, weight));
    }

    /** Removes one existing choice and spreads its slots over the other choices. */
    public void remove(BlockState state) throws IOException {
        requireChoice(state);
        if (weights.size() == 1) {
            throw new IllegalArgumentException("Use set to replace the last block state.");
        }
        // Weight zero drops the choice from the result, and its slots are spread over the
        // remaining choices.
        change(rescale(state, 0));
    }

    public void split(BlockState state) throws IOException {
        // The new symbol must avoid every character the part or its target palette already uses,
        // plus those of the compiled palette.
        Set<Character> used = PartUpdater.usedSymbols(asset, targetPalette);
        // avoid symbols already used by this part, its palettes or other placements of the same part
        used.addAll(palette.getCharacters());
        for (ChunkPartData.Placement placement : data.placements()) {
            // Other placements of the same part can compile different style palettes, so their
            // symbols are excluded too.
            if (!placement.equals(cell.placement()) && part.getId().equals(DataTools.fromName(placement.partName()))) {
                used.addAll(compilePalette(placement).getCharacters());
            }
        }
        char newSymbol = PartUpdater.allocateSymbol(used);
        // Only this cell is remapped to the new symbol, with one state at full weight and no
        // generation info or damaged state.
        save(newSymbol, Map.of(state, TOTAL_WEIGHT), Map.of(cell.sourceIndex(), newSymbol), null, null);
    }

    private CompiledPalette compilePalette(ChunkPartData.Placement placement) {
        BuildingInfo info = BuildingInfo.getBuildingInfo(PartUpdater.paletteCoord(level, placement), dimension);
        return editPalettes.compile(level, info, part);
    }

    private void requireChoice(BlockState state) {
        if (!weights.containsKey(state)) {
            throw new IllegalArgumentException("That block state is missing from this symbol's choices.");
        }
    }

    /**
     * Gives the selected state the requested weight and shares the rest over the other choices in
     * proportion to their weight above the minimum of 1. Example: A 64, B 32, C 32, setting A to
     * 96 leaves 32 slots, 2 others and 30 spare. The old spare is 62, so B gets 1 + 30*31/62 = 16
     * and C gets 1 + 30 - 15 = 16.
     */
    private Map<BlockState, Integer> rescale(BlockState selected, int weight) {
        int remaining = TOTAL_WEIGHT - weight;
        int count = weights.size() - (weights.containsKey(selected) ? 1 : 0);
        // Each other choice must keep at least one slot. Setting 127 with two other choices leaves
        // 1 slot for 2 and throws.
        if (remaining < count) {
            throw new IllegalArgumentException("Leave at least one of the " + TOTAL_WEIGHT
                    + " slots for each other choice.");
        }

        int slots = remaining - count;
        int originalSpare = TOTAL_WEIGHT - weights.getOrDefault(selected, 0) - count;
        // An old spare of zero means all other choices sat at 1, so the slots are shared evenly by
        // count, which also avoids dividing by zero.
        int total = originalSpare == 0 ? count : originalSpare;
        int seen = 0;
        int assigned = 0;
        Map<BlockState, Integer> next = new LinkedHashMap<>();
        for (Map.Entry<BlockState, Integer> entry : weights.entrySet()) {
            if (entry.getKey() == selected) {
                if (weight > 0) {
                    next.put(selected, weight);
                }
                continue;
            }
            seen += originalSpare == 0 ? 1 : entry.getValue() - 1;
            // Shares are taken from a running total, so rounding leftovers fall on later entries
            // and the other choices add up to exactly the remaining slots.
            int share = slots * seen / total;
            next.put(entry.getKey(), 1 + share - assigned);
            assigned = share;
        }
        // A new choice from add is placed after all existing ones.
        if (weight > 0 && !weights.containsKey(selected)) {
            next.put(selected, weight);
        }
        return next;
    }

    private void change(Map<BlockState, Integer> choices) throws IOException {
        if (symbol == ' ') {
            throw new IllegalArgumentException("Space is reserved for empty part cells. Use split to give this cell its own symbol.");
        }
        PaletteEntry existing = null;
        if (targetPalette != null) {
            // No break, so if several entries use the symbol, the last one is the one kept.
            for (PaletteEntry entry : targetPalette.getPaletteEntries()) {
                if (entry.getChr().charAt(0) == symbol) {
                    existing = entry;
                }
            }
        }
        // A shared edit keeps the mob, loot, torch and tag of the entry it replaces; other edits
        // take them from the compiled palette.
        Palette.Info info = shared && existing != null
                ? new Palette.Info(existing.getMob(), existing.getLoot(),
                Boolean.TRUE.equals(existing.getTorch()), existing.getTag())
                : palette.getInfo(symbol);
        if (info != null && info.isSpecial()) {
            // For a symbol with generation hooks, every new state must be of the same block as one
            // of the old choices.
            if (choices.keySet().stream().anyMatch(state -> weights.keySet().stream()
                    .noneMatch(old -> old.m_60734_() == state.m_60734_()))) {
                throw new IllegalArgumentException("This symbol has generation hooks. Use a state of one of its existing blocks, or split this cell.");
            }
        }
        // A damaged value is carried over only from an entry already in the target palette.
        String damaged = existing == null ? null : existing.getDamaged();
        save(symbol, choices, Map.of(), info, damaged);
    }

    private void save(char symbol, Map<BlockState, Integer> choices, Map<Integer, Character> edits,
                      Palette.Info info, String damaged) throws IOException {
        // Copies the target's entries so the loaded palette asset itself is not changed.
        List<PaletteEntry> entries = targetPalette == null ? new ArrayList<>()
                : new ArrayList<>(targetPalette.getPaletteEntries());
        // drop previous entries for this symbol before adding the new one
        entries.removeIf(entry -> entry.getChr().charAt(0) == symbol);
        // One choice is written as a plain block; several choices are written as a weighted block
        // list.
        boolean single = choices.size() == 1;
        Optional<String> block = single
                ? Optional.of(Tools.stateToString(choices.keySet().iterator().next()))
                : Optional.empty();
        Optional<List<BlockEntry>> blocks = single ? Optional.empty()
                : Optional.of(choices.entrySet().stream().map(e -> new BlockEntry(e.getValue(),
                Tools.stateToString(e.getKey()))).toList());
        entries.add(new PaletteEntry(Character.toString(symbol), block, Optional.empty(), Optional.empty(),
                blocks, Optional.ofNullable(damaged), Optional.ofNullable(info == null ? null : info.mobId()),
                Optional.ofNullable(info == null ? null : info.loot()),
                info != null && info.isTorch() ? Optional.of(true) : Optional.empty(),
                Optional.ofNullable(info == null ? null : info.tag())));
        PaletteRE replacement = new PaletteRE(entries);
        // Shared edits rewrite the palette, and the part only for a cell remapping. Local edits are
        // written with the part, together with any cell remapping.
        if (shared) {
            workspace.writePalette(sharedSource, replacement);
            if (!edits.isEmpty()) {
                // The part keeps its current local palette here and only its cells are remapped.
                workspace.write(part.getId(), PartUpdater.replace(asset, edits, asset.getLocalPalette()));
            }
        } else {
            // The rewritten palette goes to PartUpdater.replace together with any cell remapping,
            // and the result is stored as the part.
            workspace.write(part.getId(), PartUpdater.replace(asset, edits, replacement));
        }
    }
}
