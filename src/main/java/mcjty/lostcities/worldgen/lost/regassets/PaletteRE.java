/*
 * Holds a palette file's entries as read, plus a registry name set after loading and left out of
 * serialization.
 */
package mcjty.lostcities.worldgen.lost.regassets;

import java.util.List;

import mcjty.lostcities.worldgen.lost.regassets.data.PaletteEntry;

import net.minecraft.resources.ResourceLocation;

/** A palette file: {"palette": [entries]}. */
public class PaletteRE {
    private final List<PaletteEntry> palette;
    private transient ResourceLocation registryName;

    public PaletteRE(List<PaletteEntry> entries) {
        this.palette = entries;
    }

    public List<PaletteEntry> getPaletteEntries() {
        // A missing palette array reads as empty, giving a Palette with no symbols.
        return palette == null ? List.of() : palette;
    }

    public PaletteRE setRegistryName(ResourceLocation name) {
        // The name is set on this object, which is returned for chaining.
        registryName = name;
        return this;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
