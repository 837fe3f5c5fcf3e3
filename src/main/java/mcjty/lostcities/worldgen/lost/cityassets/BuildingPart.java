/*
 * Wraps a part asset for placement, reporting its sizes, slices and palette, and holds the palette
 * lookup by name that Building shares. The name is the asset's registry name, which must be set
 * before getName is called, as BuildingInfo does.
 */
package mcjty.lostcities.worldgen.lost.cityassets;

import java.util.List;

import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class BuildingPart implements IBuildingPart {
    private final BuildingPartRE asset;

    public BuildingPart(BuildingPartRE asset) {
        this.asset = asset;
    }

    public ResourceLocation getId() {
        return asset.getRegistryName();
    }

    @Override
    public String getName() {
        return getId().toString();
    }

    @Override
    public int getXSize() {
        return asset.getXSize();
    }

    @Override
    public int getZSize() {
        return asset.getZSize();
    }

    @Override
    public int getSliceCount() {
        // The slice count is the part's height in blocks; generate advances y by it.
        return asset.getSlices().size();
    }

    public List<String> getSlices() {
        return asset.getSlices();
    }

    public String getRefPaletteName() {
        return asset.getRefPaletteName();
    }

    /** The inline palette, else the named one from the registry, else null. */
    public Palette getLocalPalette(ServerLevel level) {
        // An inline palette wins, and the named one is looked up only without it; a new Palette is
        // built on every call.
        return asset.getLocalPalette() != null ? new Palette(asset.getLocalPalette()) : named(level, asset.getRefPaletteName());
    }

    public boolean getMetaBoolean(String key) {
        // Only a stored Boolean true counts: a missing key, false or the string "true" all give
        // false.
        return Boolean.TRUE.equals(asset.getMeta().get(key));
    }

    /** The registered palette of that name, or null. */
    static Palette named(ServerLevel level, String reference) {
        if (reference == null) {
            return null;
        }
        // A bare name resolves in the mod's namespace, so it finds the same palette as the same
        // name written with that namespace.
        ResourceLocation id = DataTools.fromName(reference);
        PaletteRE palette = level.m_9598_().m_175515_(CustomRegistries.PALETTE_REGISTRY_KEY).m_7745_(id);
        // The registry's asset is given its id before wrapping, so the new Palette is named after
        // it.
        return palette == null ? null : new Palette(palette.setRegistryName(id));
    }
}
