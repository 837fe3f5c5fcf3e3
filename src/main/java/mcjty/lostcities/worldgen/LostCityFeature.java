/*
 * Generates cities chunk by chunk in levels that the settings map to a profile. Settings are read
 * once, when the feature is constructed. Each level's DimensionInfo is created on first use and
 * cached by dimension key, so all of that level's chunks share its profile and terrain feature.
 */
package mcjty.lostcities.worldgen;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import mcjty.lostcities.config.Config;
import mcjty.lostcities.config.LostCityProfile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.Feature;

/** The registered feature: generates the cities of every level that the settings give a profile. */
public class LostCityFeature extends Feature {
    private final Config settings = Config.load();
    private final Map<ResourceKey<Level>, IDimensionInfo> dimensions = new HashMap<>();

    /** The one info of the level, or null when its dimension has no profile. */
    @Nullable
    public IDimensionInfo getDimensionInfo(ServerLevel level) {
        // The key is the dimension's id as text, such as "minecraft:overworld", matching the keys
        // in the settings file.
        String profileName = settings.dimensions().get(level.m_46472_().m_135782_().toString());
        if (profileName == null) {
            return null;
        }
        return dimensions.computeIfAbsent(level.m_46472_(), key -> {
            LostCityProfile profile = LostCityProfile.load(profileName);
            // The global edit-mode setting replaces whatever the profile file held.
            profile.EDITMODE = settings.editmode();
            return new DimensionInfo(level, profile);
        });
    }

    @Override
    public boolean place(ServerLevel level, LevelChunk chunk) {
        IDimensionInfo info = getDimensionInfo(level);
        if (info == null) {
            // Returning false reports that nothing was placed for a level without a profile.
            return false;
        }
        info.getFeature().generate(chunk);
        return true;
    }
}
