/*
 * Resolves palettes for building parts the way the editor sees them, as a stack of layers: the
 * building's selected style palettes, then the building's own palette, then the part's local
 * palette. Any layer with a registry name can be replaced by a palette staged in the PartUpdates
 * workspace. replacement loads each staged palette at most once per instance and caches load
 * failures so they are rethrown. base builds the per-chunk layers once for each chunk coordinate.
 * compile and select then append the part's layer, and select also reports which named palette
 * supplies a given symbol.
 */
package mcjty.lostcities.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mcjty.lostcities.api.ILostCityBuilding;
import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.lost.BuildingInfo;
import mcjty.lostcities.worldgen.lost.cityassets.Building;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.CompiledPalette;
import mcjty.lostcities.worldgen.lost.cityassets.Palette;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Resolves palettes for the editor, layering staged palette overrides from the workspace
 * over the registered ones. Loaded overrides and base palettes are cached per instance.
 */
final class EditPalettes {
    private final PartUpdates workspace;
    /**
     * Read once at construction, so palettes staged in the workspace afterwards are not seen by
     * this instance.
     */
    private final boolean hasOverrides;

    private record Layer(ResourceLocation id, Palette palette) {
    }

    /**
     * Either both asset and palette are set, both are null because nothing is staged under that
     * id, or only error is set.
     */
    private record Replacement(PaletteRE asset, Palette palette, Exception error) {
    }

    /**
     * The style layers stay separate from their merged result so that select can trace a symbol
     * back to one style palette.
     */
    private record Base(List<Layer> styleLayers, CompiledPalette style, Layer buildingLayer, CompiledPalette compiled) {
    }

    /**
     * sharedSource is null when the symbol comes from an unnamed layer or from no layer.
     */
    record Selection(CompiledPalette palette, ResourceLocation sharedSource) {
    }

    /**
     * Also caches misses, so an id with nothing staged is read from the workspace only once.
     */
    private final Map<ResourceLocation, Replacement> replacements = new HashMap<>();
    private final Map<ChunkCoord, Base> basePalettes = new HashMap<>();

    EditPalettes(PartUpdates workspace) throws IOException {
        this.workspace = workspace;
        this.hasOverrides = workspace.hasPalettes();
    }

    boolean hasOverrides() {
        return hasOverrides;
    }

    /**
     * A part without an inline palette but with a reference name resolves that name through the
     * staged palettes and the registry. Otherwise it returns the inline palette, which may be
     * null.
     */
    PaletteRE localAsset(ServerLevel level, BuildingPartRE part) {
        if (part.getLocalPalette() == null && part.getRefPaletteName() != null) {
            return asset(level, DataTools.fromName(part.getRefPaletteName()));
        }
        return part.getLocalPalette();
    }

    /**
     * A staged palette takes priority over the registry entry, and an id found in neither throws.
     */
    PaletteRE asset(ServerLevel level, ResourceLocation id) {
        Replacement override = replacement(id);
        if (override.asset() != null) {
            return override.asset();
        }

        PaletteRE original = level.m_9598_().m_175515_(CustomRegistries.PALETTE_REGISTRY_KEY).m_7745_(id);
        if (original == null) {
            throw new IllegalArgumentException("Palette " + id + " is missing from the active datapacks.");
        }
        return original;
    }

    CompiledPalette compile(ServerLevel level, BuildingInfo info, BuildingPart part) {
        // With nothing staged, palettes come from the regular generation path unchanged.
        if (!hasOverrides) {
            return info.provider.getFeature().computePalette(info, part);
        }

        // The chunk-level layers are shared by every part placed in the same chunk.
        Base base = basePalettes.computeIfAbsent(info.coord, key -> base(level, info));
        return append(base.compiled(), layer(part.getRefPaletteName(), part.getLocalPalette(level)));
    }

    Selection select(ServerLevel level, BuildingInfo info, BuildingPart part, char symbol) {
        Base base = basePalettes.computeIfAbsent(info.coord, key -> base(level, info));
        Layer local = layer(part.getRefPaletteName(), part.getLocalPalette(level));
        CompiledPalette compiled = append(base.compiled(), local);

        // The checks run from the top layer down, so the part's own palette wins over the building
        // palette, and that one wins over the style palettes.
        if (supplies(local, symbol, base.compiled(), compiled)) {
            return new Selection(compiled, local.id());
        }
        // The building layer is judged against the style result alone, because that is what
        // existed before it was appended.
        if (supplies(base.buildingLayer(), symbol, base.style(), base.compiled())) {
            return new Selection(compiled, base.buildingLayer().id());
        }
        if (base.style().isDefined(symbol)) {
            // Searches from the last style palette back to the first and takes the first one whose
            // raw entries contain the symbol.
            for (int i = base.styleLayers().size() - 1; i >= 0; i--) {
                Layer candidate = base.styleLayers().get(i);
                if (candidate.palette().getPalette().containsKey(symbol)) {
                    return new Selection(compiled, candidate.id());
                }
            }
        }
        return new Selection(compiled, null);
    }

    /**
     * Each selected style palette is swapped for its staged version before merging, so the merged
     * preview palette reflects the overrides.
     */
    private Base base(ServerLevel level, BuildingInfo info) {
        List<Palette> selected = info.getSelectedStylePalettes();
        List<Layer> styleLayers = new ArrayList<>(selected.size());
        Palette merged = new Palette("__preview__");
        for (Palette original : selected) {
            Layer layer = layer(original.getId(), original);
            styleLayers.add(layer);
            merged.merge(layer.palette());
        }
        CompiledPalette style = new CompiledPalette(merged);

        ILostCityBuilding building = info.getPaletteBuilding();
        // Only a Building asset carries a reference name; any other building gets an unnamed layer
        // that cannot be overridden.
        String reference = building instanceof Building asset ? asset.getRefPaletteName() : null;
        Layer buildingLayer = building == null ? null : layer(reference, building.getLocalPalette(level));
        // Without a palette building the compiled result is just the style palette.
        return new Base(styleLayers, style, buildingLayer, append(style, buildingLayer));
    }

    private Replacement replacement(ResourceLocation id) {
        // Both IOException and runtime failures are cached, so each later lookup of the same id
        // throws again without rereading.
        Replacement result = replacements.computeIfAbsent(id, key -> {
            try {
                // Without overrides the workspace is never read, and every id maps to an empty
                // replacement.
                PaletteRE asset = hasOverrides ? workspace.readPalette(key) : null;
                return new Replacement(asset, asset == null ? null : new Palette(asset), null);
            } catch (IOException | RuntimeException e) {
                return new Replacement(null, null, e);
            }
        });
        if (result.error() != null) {
            throw new IllegalArgumentException("Could not load palette " + id
                    + " (" + result.error().getMessage() + ")", result.error());
        }
        return result;
    }

    private Layer layer(String reference, Palette original) {
        return layer(reference == null ? null : DataTools.fromName(reference), original);
    }

    /**
     * Unnamed layers pass through unchanged, and a named layer with nothing staged keeps its
     * original palette.
     */
    private Layer layer(ResourceLocation id, Palette original) {
        if (id == null) {
            return original == null ? null : new Layer(null, original);
        }
        Palette override = replacement(id).palette();
        return new Layer(id, override == null ? original : override);
    }

    private static CompiledPalette append(CompiledPalette base, Layer layer) {
        return layer == null ? base : new CompiledPalette(base, layer.palette());
    }

    /**
     * A layer supplies the symbol when it has an entry for it. An entry whose blocks value is a
     * String counts only if the symbol was undefined before this layer and becomes defined once
     * the layer is added.
     */
    private static boolean supplies(Layer layer, char symbol, CompiledPalette before, CompiledPalette after) {
        if (layer == null) {
            return false;
        }
        Palette.PE entry = layer.palette().getPalette().get(symbol);
        return entry != null && (!(entry.blocks() instanceof String) || !before.isDefined(symbol) && after.isDefined(symbol));
    }
}
