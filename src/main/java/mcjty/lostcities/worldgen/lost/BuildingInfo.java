/*
 * Decides what one chunk holds: its style palettes, its turn, whether it has a building and, if
 * so, which building and floor parts. All choices come from one Random seeded from the world seed
 * mixed with the chunk coordinates and drawn in a fixed order, so the same seed and datapacks
 * always give the same answer. Results are cached per provider and chunk, so the constructor runs
 * once per chunk and every caller shares that instance.
 */
package mcjty.lostcities.worldgen.lost;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mcjty.lostcities.config.LostCityProfile;
import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.worldgen.IDimensionInfo;
import mcjty.lostcities.worldgen.lost.cityassets.Building;
import mcjty.lostcities.worldgen.lost.cityassets.BuildingPart;
import mcjty.lostcities.worldgen.lost.cityassets.Palette;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.BuildingRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;
import mcjty.lostcities.worldgen.lost.regassets.data.DataTools;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

/** What stands in one chunk, decided from the world seed and the chunk's coordinates alone. */
public class BuildingInfo {
    /**
     * Weak keys compare providers by identity and let a provider's whole chunk map go once nothing
     * else holds the provider; the inner maps are never trimmed while it lives.
     */
    private static final Map<IDimensionInfo, Map<ChunkCoord, BuildingInfo>> CACHE = new MapMaker().weakKeys().makeMap();

    public final ChunkCoord coord;
    public final IDimensionInfo provider;
    public final LostCityProfile profile;
    public final boolean hasBuilding;
    public final int groundLevel;
    public final int waterLevel;
    public final Transform transform;
    private final Building building;
    private final List<BuildingPart> floors = new ArrayList<>();
    private final List<Palette> stylePalettes = new ArrayList<>();

    private BuildingInfo(ChunkCoord coord, IDimensionInfo provider) {
        this.coord = coord;
        this.provider = provider;
        this.profile = provider.getProfile();
        this.groundLevel = profile.GROUNDLEVEL;
        this.waterLevel = profile.WATERLEVEL;
        // The draws must stay in this order: one per style group, then the transform, then the
        // building chance, then the building pick; adding or moving a draw changes every chunk's
        // result for existing seeds.
        Random random = new Random(provider.getSeed() ^ coord.chunkX() * 0x5DEECE66DL ^ coord.chunkZ() * 0xB5AD4ECEDA1CE2A9L);
        RegistryAccess registries = provider.getWorld().m_9598_();

        Registry<PaletteRE> palettes = registries.m_175515_(CustomRegistries.PALETTE_REGISTRY_KEY);
        // One name per group is drawn uniformly; a name missing from the registry still uses its
        // draw but adds no palette, and an empty group makes nextInt throw.
        for (List<String> group : profile.STYLE_PALETTES) {
            ResourceLocation id = DataTools.fromName(group.get(random.nextInt(group.size())));
            PaletteRE palette = palettes.m_7745_(id);
            if (palette != null) {
                stylePalettes.add(new Palette(palette.setRegistryName(id)));
            }
        }

        transform = Transform.values()[random.nextInt(Transform.values().length)];
        Registry<BuildingRE> buildings = registries.m_175515_(CustomRegistries.BUILDING_REGISTRY_KEY);
        // Keys are sorted so the index drawn below picks the same building whatever order the
        // registry holds them in.
        List<ResourceLocation> ids = buildings.keySet().stream().sorted().toList();
        // With no buildings registered the chance draw is skipped, and standsOnGround is checked
        // only after a successful draw; it draws nothing itself.
        hasBuilding = !ids.isEmpty() && random.nextDouble() < profile.BUILDING_CHANCE && standsOnGround();
        if (!hasBuilding) {
            building = null;
            return;
        }
        ResourceLocation id = ids.get(random.nextInt(ids.size()));
        building = new Building(id, buildings.m_7745_(id));
        Registry<BuildingPartRE> parts = registries.m_175515_(CustomRegistries.PART_REGISTRY_KEY);
        for (String name : building.getParts()) {
            ResourceLocation partId = DataTools.fromName(name);
            BuildingPartRE part = parts.m_7745_(partId);
            // A part named by the building but absent from the registry fails the whole lookup
            // instead of giving a shorter building.
            if (part == null) {
                throw new IllegalArgumentException("Part " + partId + " of building " + id + " is missing from the active datapacks");
            }
            floors.add(new BuildingPart(part.setRegistryName(partId)));
        }
    }

    /** In the sphere landscapes ground stands only inside enabled spheres, so the chunk must fit in one. */
    private boolean standsOnGround() {
        // The margin of 12 and the chunk centre (block 8, 8 of the chunk) decide: with radius 40,
        // a chunk centre 27 blocks from the sphere centre passes (39 < 40) and one 28 away does
        // not.
        if (!profile.isVoidSpheres() && !profile.isSpace()) {
            return true;
        }
        CitySphere sphere = CitySphere.getCitySphere(coord, provider);
        double distance = Math.sqrt(CitySphere.squaredDistance(sphere.getCenterPos().m_123341_(), sphere.getCenterPos().m_123343_(),
                coord.chunkX() * 16 + 8, coord.chunkZ() * 16 + 8));
        return sphere.isEnabled() && distance + 12 < sphere.getRadius();
    }

    public static BuildingInfo getBuildingInfo(ChunkCoord coord, IDimensionInfo provider) {
        // If the constructor throws, computeIfAbsent records nothing, so the next call for that
        // chunk tries again.
        return CACHE.computeIfAbsent(provider, key -> new HashMap<>()).computeIfAbsent(coord, key -> new BuildingInfo(key, provider));
    }

    public Building getBuilding() {
        return building;
    }

    /** The floor parts, from the ground up; empty without a building. */
    public List<BuildingPart> getFloors() {
        // The list itself is returned, shared by every caller of this chunk's cached info.
        return floors;
    }

    /** One palette of each style group of the profile, in order. */
    public List<Palette> getSelectedStylePalettes() {
        return stylePalettes;
    }

    /** The building whose palette lies over the style palettes, or null. */
    public Building getPaletteBuilding() {
        // The same object as getBuilding; computePalette uses it for the building layer.
        return building;
    }
}
