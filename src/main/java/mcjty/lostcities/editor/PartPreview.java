/*
 * Repaints the loaded chunks of edit-mode dimensions so they show edited building parts, and
 * archives a chunk's part files on revert. refresh picks the levels whose profile has EDITMODE
 * set. It then visits each loaded chunk whose ChunkPartData has a baseline, resolving each
 * placement's part id to an Override that is cached for the whole pass. Edited parts get a
 * Rendering, which compares old and new palette symbols block by block inside the callback that
 * ChunkPartData.repaint calls. authoredBlockEntities supplies the block entity the unedited part
 * would have produced. Failures are collected as error strings rather than aborting the pass.
 */
package mcjty.lostcities.editor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.setup.Registration;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.LostCityTerrainFeature;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.CompiledPalette;
import mcjty.lostcities.worldgen.lost.cityassets.Palette;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Repaints loaded edit-mode chunks from the current part overrides. */
public final class PartPreview {

    /**
     * editMode is false only when no level has an edit-mode profile, and then nothing is scanned;
     * chunks counts chunks where repaint changed at least one block, and blocks sums those
     * changes.
     */
    public record RefreshResult(boolean editMode, int chunks, long blocks, Set<String> errors) {}

    /**
     * files and archive come from the workspace archive, which is made before the chunk is
     * repainted.
     */
    public record RevertResult(int blocks, int files, Path archive) {}

    /**
     * Both parts null with invalid false means the part is unedited; invalid true means reading
     * failed; otherwise original is the registry part and updated is the edited one, or the
     * registry part when only shared palettes are overridden.
     */
    private record Override(BuildingPartRE original, BuildingPartRE updated, boolean invalid) {}

    /**
     * The unedited registry part at a placement, paired with the palette the feature computes for
     * it.
     */
    private record AuthoredPart(BuildingPartRE part, CompiledPalette palette) {}

    /**
     * Per-placement state for one chunk: both part versions, their palettes at this placement's
     * building, and a cache of block-entity materials.
     */
    private static final class Rendering {
        private final ChunkPartData.Placement placement;
        private final BuildingInfo info;
        private final LostCityTerrainFeature feature;
        private final BuildingPartRE original;
        private final BuildingPartRE updated;
        private final BuildingPart updatedPart;
        private final CompiledPalette originalPalette;
        private final CompiledPalette updatedPalette;
        /**
         * Keyed by state and requested payload, so blocks asking for the same pair share one
         * Material and BlockEntityTemplate.expected runs once per pair.
         */
        private final Map<ChunkPartData.Material, ChunkPartData.Material> entityMaterials;

        private Rendering(ChunkPartData.Placement placement,
                BuildingInfo info,
                LostCityTerrainFeature feature,
                BuildingPartRE original,
                BuildingPartRE updated,
                BuildingPart updatedPart,
                CompiledPalette originalPalette,
                CompiledPalette updatedPalette,
                Map<ChunkPartData.Material, ChunkPartData.Material> entityMaterials) {
            this.placement = placement;
            this.info = info;
            this.feature = feature;
            this.original = original;
            this.updated = updated;
            this.updatedPart = updatedPart;
            this.originalPalette = originalPalette;
            this.updatedPalette = updatedPalette;
            this.entityMaterials = entityMaterials;
        }

        /**
         * Keeps the baseline when old and new symbols resolve to the same blocks and torch flag;
         * otherwise draws a state from the updated palette, transforms it for the placement and
         * applies the mode rules below.
         */
        private ChunkPartData.Material material(int index, BlockPos pos, ChunkPartData.Material baseline,
                Random random) {
            char before = PartUpdater.sourceSymbol(original, index);
            char after = PartUpdater.sourceSymbol(updated, index);
            // Read up front so an edit that changes only block-entity data still reaches the block
            // through the unchanged-blocks branch.
            CompoundTag payload = BlockEntityTemplate.payload(updatedPalette.getInfo(after));
            if (originalPalette.hasSameBlocks(before, updatedPalette, after)
                    && torch(originalPalette, before) == torch(updatedPalette, after)) {
                // Example: same blocks but a different payload on the updated entry keeps the
                // baseline state and pairs it with the new payload, without re-rolling the state.
                return Objects.equals(BlockEntityTemplate.payload(originalPalette.getInfo(before)), payload)
                        ? baseline : materialWithData(baseline.state(), payload);
            }

            // The seed depends only on the provider seed and the position, so a symbol with
            // several candidate states picks the same one at a position on every refresh.
            random.setSeed(info.provider.getSeed() ^ Mth.m_14057_(pos));
            BlockState state = updatedPalette.get(after, random);
            // Spaces are exempt from the symbol check in rendering, so an undefined space becomes
            // the default state of Blocks.f_50016_; any other undefined symbol is an error.
            if (state == null && after == ' ') {
                return materialWithData(Blocks.f_50016_.m_49966_(), null);
            }
            if (state == null) {
                throw new IllegalArgumentException("undefined palette symbol '" + after + "' in "
                        + updated.getRegistryName());
            }

            // Transform the state for this placement, then apply the mode-specific special cases.
            state = PartUpdater.transform(feature, placement, state);
            // A Blocks.f_50454_ state is never written as itself: it keeps the baseline, becomes
            // the feature's liquid, or becomes the default state of Blocks.f_50016_.
            if (state.m_60713_(Blocks.f_50454_)) {
                if (placement.mode() != ChunkPartData.Mode.HARD_AIR_PART
                        && placement.mode() != ChunkPartData.Mode.WATER_LEVEL_PART
                        && originalPalette.isFixedState(before, state)) {
                    return baseline;
                }
                // Liquid is used only for WATER_LEVEL_PART below info.waterLevel, with
                // AVOID_FOLIAGE off and neither nowater nor forcedair meta on the part.
                if (placement.mode() == ChunkPartData.Mode.WATER_LEVEL_PART
                        && !info.profile.AVOID_FOLIAGE
                        && !updatedPart.getMetaBoolean("nowater")
                        && !updatedPart.getMetaBoolean("forcedair")
                        && pos.m_123342_() < info.waterLevel) {
                    return materialWithData(feature.liquid, null);
                }
                return materialWithData(Blocks.f_50016_.m_49966_(), null);
            }
            // A fixed default f_50016_ state keeps the baseline, except in BRIDGE and
            // SCATTERED_SUPPORT placements, where it is written.
            if (state == Blocks.f_50016_.m_49966_()
                    && placement.mode() != ChunkPartData.Mode.BRIDGE
                    && placement.mode() != ChunkPartData.Mode.SCATTERED_SUPPORT
                    && originalPalette.isFixedState(before, state)) {
                return baseline;
            }
            // With AVOID_WATER set, liquid becomes default f_50016_ except in BRIDGE, SUPPORT and
            // SCATTERED_SUPPORT placements.
            if (placement.mode() != ChunkPartData.Mode.BRIDGE
                    && placement.mode() != ChunkPartData.Mode.SUPPORT
                    && placement.mode() != ChunkPartData.Mode.SCATTERED_SUPPORT
                    && state == feature.liquid && info.profile.AVOID_WATER) {
                return materialWithData(Blocks.f_50016_.m_49966_(), null);
            }
            // Torches are blanked when GENERATE_LIGHTING is off, except in SUPPORT and
            // SCATTERED_SUPPORT placements.
            if (torch(updatedPalette, after) && !info.profile.GENERATE_LIGHTING
                    && placement.mode() != ChunkPartData.Mode.SUPPORT
                    && placement.mode() != ChunkPartData.Mode.SCATTERED_SUPPORT) {
                return materialWithData(Blocks.f_50016_.m_49966_(), null);
            }
            return materialWithData(state, payload);
        }

        private ChunkPartData.Material materialWithData(BlockState state, CompoundTag payload) {
            // States for which m_155947_ is false carry no payload and bypass the cache.
            if (!state.m_155947_()) {
                return new ChunkPartData.Material(state, null);
            }
            return entityMaterials.computeIfAbsent(new ChunkPartData.Material(state, payload),
                    key -> new ChunkPartData.Material(state, BlockEntityTemplate.expected(state, payload)));
        }

        /**
         * A symbol with no palette entry counts as not a torch.
         */
        private static boolean torch(CompiledPalette palette, char symbol) {
            Palette.Info info = palette.getInfo(symbol);
            return info != null && info.isTorch();
        }
    }

    private PartPreview() {
    }

    /**
     * The workspace and edit palettes are opened once and shared by every chunk in this pass.
     */
    public static RefreshResult refresh(MinecraftServer server) throws IOException {
        Map<ResourceKey<Level>, IDimensionInfo> dimensions = new HashMap<>();
        for (ServerLevel level : server.m_129785_()) {
            IDimensionInfo dimension = Registration.LOSTCITY_FEATURE.get().getDimensionInfo(level);
            if (dimension != null && dimension.getProfile().EDITMODE) {
                dimensions.put(level.m_46472_(), dimension);
            }
        }
        if (dimensions.isEmpty()) {
            return new RefreshResult(false, 0, 0, Set.of());
        }
        PartUpdates workspace = PartUpdates.open();
        EditPalettes palettes = new EditPalettes(workspace);
        Registry<BuildingPartRE> registry = server.m_206579_().m_175515_(CustomRegistries.PART_REGISTRY_KEY);
        Map<ResourceLocation, Override> overrides = new HashMap<>();
        Set<String> errors = new LinkedHashSet<>();
        int chunks = 0;
        long blocks = 0;
        // Chunks outside edit-mode dimensions, without part data or without a baseline are
        // skipped.
        for (LevelChunk chunk : ChunkPartData.loadedChunks(server).toList()) {
            ServerLevel level = (ServerLevel) chunk.m_62953_();
            IDimensionInfo dimension = dimensions.get(level.m_46472_());
            ChunkPartData data = ChunkPartData.get(chunk);
            if (dimension == null || data == null || !data.hasBaseline()) {
                continue;
            }
            // A runtime failure is recorded with its dimension and chunk position, and the loop
            // continues with the next chunk.
            try {
                int changed = refreshChunk(workspace, palettes, registry, overrides, errors, chunk, level, dimension, data);
                if (changed > 0) {
                    chunks++;
                    blocks += changed;
                }
            } catch (RuntimeException e) {
                String error = level.m_46472_().m_135782_() + " " + chunk.m_7697_() + " (" + e.getMessage() + ")";
                errors.add(error);
                LostCities.LOGGER.warn("Could not refresh Lost Cities chunk {}", error, e);
            }
        }
        return new RefreshResult(true, chunks, blocks, errors);
    }

    /**
     * Returns the number of blocks changed. overrides is shared across chunks, so each part id is
     * read at most once per refresh; renderings live only for this chunk.
     */
    private static int refreshChunk(PartUpdates workspace, EditPalettes palettes,
            Registry<BuildingPartRE> registry, Map<ResourceLocation, Override> overrides, Set<String> errors,
            LevelChunk chunk, ServerLevel level, IDimensionInfo dimension, ChunkPartData data) {
        Map<ChunkPartData.Placement, Rendering> renderings = new HashMap<>();
        Set<ChunkPartData.Placement> invalid = new LinkedHashSet<>();
        for (ChunkPartData.Placement placement : data.placements()) {
            ResourceLocation id = DataTools.fromName(placement.partName());
            Override override = overrides.computeIfAbsent(id,
                    key -> readOverride(workspace, registry, key, palettes.hasOverrides(), errors));
            // Placements whose part failed to load keep their current blocks during the repaint.
            if (override.invalid()) {
                invalid.add(placement);
            } else if (override.updated() != null) {
                try {
                    renderings.computeIfAbsent(placement, key -> rendering(level, dimension, key, override, palettes));
                } catch (RuntimeException e) {
                    errors.add(id + " (" + e.getMessage() + ")");
                    invalid.add(placement);
                }
            }
        }
        // With nothing edited and no preview painted yet, repaint is skipped and the chunk reports
        // no change.
        if (renderings.isEmpty() && !data.hasPreview()) {
            return 0;
        }
        // Shared by every block; Rendering.material reseeds it per position before drawing.
        Random random = new Random();
        return data.repaint(chunk, authoredBlockEntities(level, dimension, registry), (placement, source, pos, original, previous) -> {
            if (invalid.contains(placement)) {
                return previous;
            }
            Rendering rendering = renderings.get(placement);
            return rendering == null ? original : rendering.material(source, pos, original, random);
        });
    }

    /**
     * Without a workspace file or shared palette overrides, the part counts as unedited; otherwise
     * its registry copy is required for comparison. IOExceptions and runtime failures become an
     * invalid override.
     */
    private static Override readOverride(PartUpdates workspace, Registry<BuildingPartRE> registry,
            ResourceLocation id, boolean sharedOverrides, Set<String> errors) {
        try {
            BuildingPartRE updated = workspace.read(id);
            if (updated == null && !sharedOverrides) {
                return new Override(null, null, false);
            }
            BuildingPartRE original = registry.m_7745_(id);
            if (original == null) {
                throw new IllegalArgumentException("part is missing from the active datapacks");
            }
            // With only shared palette overrides, the registry part also serves as the updated
            // version, so blocks change only through the edited palettes.
            return new Override(original, (updated == null ? original : updated).setRegistryName(id), false);
        } catch (IOException | RuntimeException e) {
            errors.add(id + " (" + e.getMessage() + ")");
            return new Override(null, null, true);
        }
    }

    private static Rendering rendering(ServerLevel level, IDimensionInfo dimension,
            ChunkPartData.Placement placement, Override override, EditPalettes palettes) {
        // Both versions must fit the placement before any palette is compiled.
        PartUpdater.checkDimensions(placement, override.original());
        PartUpdater.checkDimensions(placement, override.updated());
        BuildingPart original = new BuildingPart(override.original().setRegistryName(override.updated().getRegistryName()));
        // When original and updated are the same object, one BuildingPart serves both.
        BuildingPart updated = override.original() == override.updated()
                ? original : new BuildingPart(override.updated());
        BuildingInfo info = BuildingInfo.getBuildingInfo(PartUpdater.paletteCoord(level, placement), dimension);
        LostCityTerrainFeature feature = dimension.getFeature();
        CompiledPalette originalPalette = feature.computePalette(info, original);
        // The updated palette goes through EditPalettes, while the original uses the feature's
        // normal computation.
        CompiledPalette updatedPalette = palettes.compile(level, info, updated);
        // Checking every non-space symbol here fails the whole placement before repainting starts.
        for (String slice : override.updated().getSlices()) {
            for (int i = 0; i < slice.length(); i++) {
                char symbol = slice.charAt(i);
                if (symbol != ' ' && !updatedPalette.isDefined(symbol)) {
                    throw new IllegalArgumentException("undefined palette symbol '" + symbol + "'");
                }
            }
        }
        return new Rendering(placement, info, feature, override.original(), override.updated(),
                updated, originalPalette, updatedPalette, new HashMap<>());
    }

    /**
     * Returns the lookup repaint uses for the block entity an unedited part yields at a source
     * index; parts are cached per placement while the function lives.
     */
    private static ChunkPartData.OriginalBlockEntity authoredBlockEntities(ServerLevel level,
            IDimensionInfo dimension, Registry<BuildingPartRE> registry) {
        Map<ChunkPartData.Placement, AuthoredPart> originals = new HashMap<>();
        LostCityTerrainFeature feature = dimension.getFeature();
        return (placement, source, state) -> {
            AuthoredPart authored = originals.computeIfAbsent(placement, key -> {
                ResourceLocation id = DataTools.fromName(key.partName());
                BuildingPartRE part = registry.m_7745_(id);
                // Returning null stores no mapping in computeIfAbsent, so a missing or mismatched
                // part is looked up again on later calls.
                if (part == null) {
                    return null;
                }
                try {
                    PartUpdater.checkDimensions(key, part);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                BuildingInfo info = BuildingInfo.getBuildingInfo(PartUpdater.paletteCoord(level, key), dimension);
                return new AuthoredPart(part, feature.computePalette(info, new BuildingPart(part.setRegistryName(id))));
            });
            if (authored == null) {
                return null;
            }
            char symbol = PartUpdater.sourceSymbol(authored.part(), source);
            Palette.Info entry = authored.palette().getInfo(symbol);
            // No expected entity when the entry has a generation hook, or when no transformed
            // candidate state is the same block as the given state.
            if (BlockEntityTemplate.hasGenerationHook(entry)
                    || authored.palette().getAll(symbol).stream().noneMatch(candidate ->
                    PartUpdater.transform(feature, placement, candidate).m_60734_() == state.m_60734_())) {
                return null;
            }
            return BlockEntityTemplate.expected(state, BlockEntityTemplate.payload(entry));
        };
    }

    /**
     * The archive is made before repainting, so an IOException from it leaves the blocks
     * untouched; repaint gets null where refresh passes its callback.
     */
    public static RevertResult revert(LevelChunk chunk, ChunkPartData data, IDimensionInfo dimension)
            throws IOException {
        List<ResourceLocation> parts = new ArrayList<>();
        for (ChunkPartData.Placement placement : data.placements()) {
            parts.add(DataTools.fromName(placement.partName()));
        }
        PartUpdates.Archive archive = PartUpdates.open().archive(parts);
        ServerLevel level = (ServerLevel) chunk.m_62953_();
        Registry<BuildingPartRE> registry = level.m_9598_().m_175515_(CustomRegistries.PART_REGISTRY_KEY);
        int blocks = data.repaint(chunk, authoredBlockEntities(level, dimension, registry), null);
        return new RevertResult(blocks, archive.files(), archive.directory());
    }
}
