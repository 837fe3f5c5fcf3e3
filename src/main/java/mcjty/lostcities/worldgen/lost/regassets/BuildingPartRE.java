/*
 * Holds one part file's fields as read, plus a registry name set after loading that, being
 * transient, is left out of serialization.
 */
package mcjty.lostcities.worldgen.lost.regassets;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A part file: its x and z size, one string per slice (bottom first) with the cell at x, z of a
 * slice at z * xsize + x, an optional inline palette, an optional refpalette name and meta values.
 */
public class BuildingPartRE {
    private final int xsize;
    private final int zsize;
    private final List<String> slices;
    private final PaletteRE palette;
    private final String refpalette;
    private final Map<String, Object> meta;
    /**
     * Null until setRegistryName; BuildingPart takes its id and name from it.
     */
    private transient ResourceLocation registryName;

    public BuildingPartRE(int xsize, int zsize, List<String> slices, PaletteRE palette, String refpalette, Map<String, Object> meta) {
        this.xsize = xsize;
        this.zsize = zsize;
        this.slices = slices;
        this.palette = palette;
        this.refpalette = refpalette;
        this.meta = meta;
    }

    public int getXSize() {
        return xsize;
    }

    public int getZSize() {
        return zsize;
    }

    public List<String> getSlices() {
        return slices;
    }

    public PaletteRE getLocalPalette() {
        return palette;
    }

    public String getRefPaletteName() {
        return refpalette;
    }

    public Map<String, Object> getMeta() {
        // A file without meta reads as an empty map, so lookups never meet a null map.
        return meta == null ? Map.of() : meta;
    }

    /**
     * Returns this so a registry entry can be named and wrapped in one expression, as BuildingInfo
     * does.
     */
    public BuildingPartRE setRegistryName(ResourceLocation name) {
        registryName = name;
        return this;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
