/*
 * Exports in-world edits of placed building parts back into part JSON files in the update
 * workspace. export() takes the changed cells of a chunk from ChunkPartData and groups them by
 * part id. exportPart() then rebuilds each part from its staged copy or its registry entry. It
 * compiles the palette of every placement to learn which symbols are taken, maps each changed
 * block to an existing or newly allocated symbol of the part's inline palette, and merges the
 * edits of all placements. When placements disagree on a cell, each placement's version is written
 * as a conflict instead.
 */
package mcjty.lostcities.editor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.varia.Tools;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.LostCityTerrainFeature;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.CompiledPalette;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;
import mcjty.lostcities.worldgen.lost.regassets.data.PaletteEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Turns the edits of a chunk back into part files, and the part helpers the editor shares. */
public final class PartUpdater {
    /** Conflicting and failed part ids, the count of part files written and the workspace's data folder. */
    public record Result(List<String> conflicts, List<String> errors, int exported, Path directory) {}

    private PartUpdater() {
    }

    /** The symbol at a source index, (y * zSize + z) * xSize + x. */
    public static char sourceSymbol(BuildingPartRE part, int index) {
        // Each slice is one y layer of zSize rows of xSize symbols. For example, a 4x3 part has an
        // area of 12, so index 29 is slice 2, character 5, which is z 1, x 1.
        int area = part.getXSize() * part.getZSize();
        return part.getSlices().get(index / area).charAt(index % area);
    }

    /** The chunk whose palettes the placement uses, in that level. */
    public static ChunkCoord paletteCoord(ServerLevel level, ChunkPartData.Placement placement) {
        return new ChunkCoord(level.m_46472_(), placement.paletteX(), placement.paletteZ());
    }

    public static void checkDimensions(ChunkPartData.Placement placement, BuildingPartRE part) {
        // Rejects a staged or registry part whose size no longer matches the size recorded for the
        // placement, since source indices would then point at other cells.
        if (part.getXSize() != placement.xSize() || part.getZSize() != placement.zSize() || part.getSlices().size() != placement.slices()) {
            throw new IllegalArgumentException("part is " + part.getXSize() + "x" + part.getZSize() + "x" + part.getSlices().size()
                    + " but was placed as " + placement.xSize() + "x" + placement.zSize() + "x" + placement.slices());
        }
    }

    /** Every symbol of the part's slices and of the palette, in a set the caller may change. */
    public static Set<Character> usedSymbols(BuildingPartRE part, PaletteRE palette) {
        Set<Character> used = new HashSet<>();
        // Only the first character of each palette entry's symbol is marked, the same character
        // ownSymbol returns.
        part.getSlices().forEach(slice -> slice.chars().forEach(symbol -> used.add((char) symbol)));
        if (palette != null) {
            palette.getPaletteEntries().forEach(entry -> used.add(entry.getChr().charAt(0)));
        }
        return used;
    }

    /** The first free printable character, then the private-use characters from U+E000. */
    public static char allocateSymbol(Set<Character> used) {
        // Space is never handed out. For example, with '!' and '"' already used, '#' comes back.
        for (char symbol = '!'; symbol <= '~'; symbol++) {
            if (!used.contains(symbol)) {
                return symbol;
            }
        }
        // Once all 94 printable characters are taken, 6400 private-use symbols remain before it
        // gives up.
        for (char symbol = '\uE000'; symbol <= '\uF8FF'; symbol++) {
            if (!used.contains(symbol)) {
                return symbol;
            }
        }
        throw new IllegalArgumentException("No free palette symbol is left.");
    }

    /**
     * A copy of the part with these cells set to their new symbols and this inline palette in place of any reference.
     * Given the part's own inline palette, or null where it has none, the part keeps its reference.
     */
    public static BuildingPartRE replace(BuildingPartRE part, Map<Integer, Character> edits, PaletteRE palette) {
        // The slice list is copied and strings are immutable, so the given part is left as it was.
        // Each edit rebuilds only the one slice it falls in.
        int area = part.getXSize() * part.getZSize();
        List<String> slices = new ArrayList<>(part.getSlices());
        edits.forEach((index, symbol) -> {
            StringBuilder slice = new StringBuilder(slices.get(index / area));
            slice.setCharAt(index % area, symbol);
            slices.set(index / area, slice.toString());
        });
        // Identity, not equality, decides whether the reference is kept. A fresh PaletteRE with
        // equal entries, as exportPart passes, still drops it.
        return new BuildingPartRE(part.getXSize(), part.getZSize(), slices, palette,
                palette == part.getLocalPalette() ? part.getRefPaletteName() : null, part.getMeta())
                .setRegistryName(part.getRegistryName());
    }

    /** The state as generation places it at this placement. */
    public static BlockState transform(LostCityTerrainFeature feature, ChunkPartData.Placement placement, BlockState state) {
        // exportPart undoes this with the transform's opposite when it reads world blocks back.
        return placement.rotatesBlocks() ? placement.transform().rotate(state) : state;
    }

    public static Result export(ServerLevel level, IDimensionInfo dimension, LevelChunk chunk, ChunkPartData data) throws IOException {
        PartUpdates workspace = PartUpdates.open();
        EditPalettes palettes = new EditPalettes(workspace);
        Registry<BuildingPartRE> registry = level.m_9598_().m_175515_(CustomRegistries.PART_REGISTRY_KEY);
        // Insertion order keeps parts in the order their first changed cell was found, so the
        // conflict and error lists come out in that order.
        Map<ResourceLocation, List<ChunkPartData.Cell>> changes = new LinkedHashMap<>();
        for (ChunkPartData.Cell cell : data.findChanges(chunk, level.m_246945_(Registries.f_256747_))) {
            changes.computeIfAbsent(DataTools.fromName(cell.placement().partName()), id -> new ArrayList<>()).add(cell);
        }
        List<String> conflicts = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        int exported = 0;
        for (Map.Entry<ResourceLocation, List<ChunkPartData.Cell>> part : changes.entrySet()) {
            // Each part is handled on its own. An I/O or runtime failure is recorded with its
            // message, and the remaining parts still export.
            try {
                if (exportPart(level, dimension, data, workspace, palettes, registry, part.getKey(), part.getValue(), conflicts)) {
                    exported++;
                }
            } catch (IOException | RuntimeException e) {
                errors.add(part.getKey() + " (" + e.getMessage() + ")");
            }
        }
        // exported counts only parts whose file was written; conflicting and unchanged parts are
        // not counted.
        return new Result(conflicts, errors, exported, workspace.dataDirectory());
    }

    /** Handles one part for all its placements in the chunk; true when its file was written. */
    private static boolean exportPart(ServerLevel level, IDimensionInfo dimension, ChunkPartData data, PartUpdates workspace,
            EditPalettes palettes, Registry<BuildingPartRE> registry, ResourceLocation id, List<ChunkPartData.Cell> cells,
            List<String> conflicts) throws IOException {
        // A staged copy wins over the registry entry, so repeated exports build on earlier edits
        // instead of starting over.
        BuildingPartRE staged = workspace.read(id);
        BuildingPartRE base = staged != null ? staged : registry.m_7745_(id);
        if (base == null) {
            throw new IllegalArgumentException("part is missing from the active datapacks");
        }
        // replace copies this name onto every rebuilt part, so it has to be set before any
        // rebuild.
        base.setRegistryName(id);
        BuildingPart part = new BuildingPart(base);
        PaletteRE own = palettes.localAsset(level, base);
        // A mutable copy: new symbols are appended to it, and the list becomes the inline palette
        // of every rebuilt version.
        List<PaletteEntry> entries = own == null ? new ArrayList<>() : new ArrayList<>(own.getPaletteEntries());
        Set<Character> used = usedSymbols(base, own);
        Map<ChunkPartData.Placement, CompiledPalette> compiled = new HashMap<>();
        // Every placement of this part in the chunk is compiled, not only those with changes, so a
        // symbol used by any of their palettes is never reused for a new entry.
        for (ChunkPartData.Placement placement : data.placements()) {
            if (id.equals(DataTools.fromName(placement.partName()))) {
                checkDimensions(placement, base);
                BuildingInfo info = BuildingInfo.getBuildingInfo(paletteCoord(level, placement), dimension);
                used.addAll(compiled.computeIfAbsent(placement, key -> palettes.compile(level, info, part)).getCharacters());
            }
        }

        Map<ChunkPartData.Placement, Map<Integer, Character>> versions = new LinkedHashMap<>();
        for (ChunkPartData.Cell cell : cells) {
            ChunkPartData.Placement placement = cell.placement();
            // The world state turned back into the part's own orientation; a broken block is air.
            BlockState state = placement.rotatesBlocks() ? placement.transform().getOpposite().rotate(cell.current()) : cell.current();
            char symbol = sourceSymbol(base, cell.sourceIndex());
            CompiledPalette palette = compiled.get(placement);
            // A cell whose state and block-entity data still equal what the palette fixes for its
            // source symbol is unchanged and skipped. Any other cell gets a symbol of the part's
            // own palette.
            if (palette.isFixedState(symbol, state) && Objects.equals(cell.blockEntity(),
                    BlockEntityTemplate.expected(cell.current(), BlockEntityTemplate.payload(palette.getInfo(symbol))))) {
                continue;
            }
            // Reuses an existing own-palette symbol for an identical state and data. A return of 0
            // means none was found; allocateSymbol never hands out 0, since it starts at '!'.
            char result = ownSymbol(entries, state, cell.blockEntity());
            if (result == 0) {
                result = allocateSymbol(used);
                // Marked used at once, so the next new state in this loop gets a different symbol.
                used.add(result);
                // The new entry carries only the block text and the cell's block-entity data, with
                // every other hook left empty. That lets ownSymbol match it for later cells with
                // the same state.
                entries.add(new PaletteEntry(String.valueOf(result), Optional.of(Tools.stateToString(state)), Optional.empty(),
                        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                        Optional.ofNullable(cell.blockEntity())));
            }
            // Edits are kept per placement, keyed by source index, so placements of the same part
            // can be compared below.
            versions.computeIfAbsent(placement, key -> new HashMap<>()).put(cell.sourceIndex(), result);
        }

        Map<Integer, Character> edits = new HashMap<>();
        boolean conflict = false;
        // Merges all placements into one edit map. Equal symbols for the same index agree, but
        // different ones mark a conflict. For example, one placement setting index 7 to '#' and
        // another setting it to '$' is a conflict.
        for (Map<Integer, Character> version : versions.values()) {
            for (Map.Entry<Integer, Character> edit : version.entrySet()) {
                Character other = edits.putIfAbsent(edit.getKey(), edit.getValue());
                conflict |= other != null && other.charValue() != edit.getValue();
            }
        }
        if (conflict) {
            for (Map.Entry<ChunkPartData.Placement, Map<Integer, Character>> version : versions.entrySet()) {
                // Each placement's version is saved under an alternative named after its y, such
                // as y64, and the merged part is not written.
                workspace.writeConflict(id, "y" + version.getKey().y(), replace(base, version.getValue(), new PaletteRE(entries)));
            }
            conflicts.add(id.toString());
            return false;
        }
        BuildingPartRE updated = replace(base, edits, new PaletteRE(entries));
        // Nothing is written when no cell changed, or when the rebuilt part serialises to the same
        // text as the staged file, so a repeated export reports 0 for that part.
        if (edits.isEmpty() || staged != null && PartUpdates.json(staged).equals(PartUpdates.json(updated))) {
            return false;
        }
        workspace.write(id, updated);
        return true;
    }

    /** A symbol of the part's own palette whose entry is this single state with this data and no other hook, else 0. */
    private static char ownSymbol(List<PaletteEntry> entries, BlockState state, CompoundTag blockEntity) {
        for (PaletteEntry entry : entries) {
            // Entries with a mob, loot or torch hook are skipped, so a reused symbol never brings
            // that behaviour to the edited cell. Comparing states with == works because the game
            // shares one instance per block state.
            if (entry.getBlock() != null && entry.getMob() == null && entry.getLoot() == null && !Boolean.TRUE.equals(entry.getTorch())
                    && Tools.stringToState(entry.getBlock()) == state
                    && Objects.equals(blockEntity, BlockEntityTemplate.expected(state, entry.getTag()))) {
                return entry.getChr().charAt(0);
            }
        }
        return 0;
    }
}
