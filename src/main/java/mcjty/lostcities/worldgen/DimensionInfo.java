/*
 * Binds one server level to its profile and to one terrain feature made for it. The feature is
 * built in the constructor with this object, so it can read the profile, seed and level through
 * it.
 */
package mcjty.lostcities.worldgen;

import mcjty.lostcities.config.LostCityProfile;

import net.minecraft.server.level.ServerLevel;

public class DimensionInfo implements IDimensionInfo {
    private final ServerLevel level;
    private final LostCityProfile profile;
    private final LostCityTerrainFeature feature;

    public DimensionInfo(ServerLevel level, LostCityProfile profile) {
        this.level = level;
        this.profile = profile;
        this.feature = new LostCityTerrainFeature(this);
    }

    @Override
    public LostCityProfile getProfile() {
        return profile;
    }

    @Override
    public LostCityTerrainFeature getFeature() {
        return feature;
    }

    @Override
    public long getSeed() {
        return level.m_7328_();
    }

    @Override
    public ServerLevel getWorld() {
        return level;
    }
}
