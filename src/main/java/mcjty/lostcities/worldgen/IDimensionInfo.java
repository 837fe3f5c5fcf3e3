/*
 * What the generator needs of a level: its profile, its terrain feature, its seed and the level
 * itself.
 */
package mcjty.lostcities.worldgen;

import mcjty.lostcities.config.LostCityProfile;

import net.minecraft.server.level.ServerLevel;

/** A level that has a profile. */
public interface IDimensionInfo {
    LostCityProfile getProfile();

    LostCityTerrainFeature getFeature();

    long getSeed();

    ServerLevel getWorld();
}
