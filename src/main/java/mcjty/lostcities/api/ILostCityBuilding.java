/*
 * A hook through which a building can supply a palette of its own for a given level.
 */
package mcjty.lostcities.api;

import mcjty.lostcities.worldgen.lost.cityassets.Palette;

import net.minecraft.server.level.ServerLevel;

public interface ILostCityBuilding {
    /** The building's own palette, or null. */
    Palette getLocalPalette(ServerLevel level);
}
