/*
 * Wraps a building asset with its registry id and hands out its floor part names and its palette,
 * which is looked up by name in the level's palette registry on every call.
 */
package mcjty.lostcities.worldgen.lost.cityassets;

import java.util.List;

import mcjty.lostcities.api.ILostCityBuilding;
import mcjty.lostcities.worldgen.lost.regassets.BuildingRE;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class Building implements ILostCityBuilding {
    private final ResourceLocation id;
    private final BuildingRE asset;

    public Building(ResourceLocation id, BuildingRE asset) {
        this.id = id;
        this.asset = asset;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Its floor parts, from the ground up. */
    public List<String> getParts() {
        return asset.getParts();
    }

    public String getRefPaletteName() {
        return asset.getRefPaletteName();
    }

    @Override
    public Palette getLocalPalette(ServerLevel level) {
        // Only the referenced palette counts, since a building asset carries no inline one; an
        // unset or unregistered name gives null.
        return BuildingPart.named(level, asset.getRefPaletteName());
    }
}
