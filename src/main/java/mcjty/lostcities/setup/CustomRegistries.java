/*
 * Declares the keys of the mod's three data-pack registries, for parts, palettes and buildings.
 * When the new-registry event fires, each key is registered with its asset class, so entries load
 * from data packs and can be looked up by these keys.
 */
package mcjty.lostcities.setup;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.worldgen.lost.regassets.BuildingPartRE;
import mcjty.lostcities.worldgen.lost.regassets.BuildingRE;
import mcjty.lostcities.worldgen.lost.regassets.PaletteRE;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DataPackRegistryEvent;

/** The data-pack registries, read from data/<namespace>/lostcities/parts|palettes|buildings/. */
public final class CustomRegistries {
    public static final ResourceKey<Registry<BuildingPartRE>> PART_REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation(LostCities.MODID, "parts"));
    public static final ResourceKey<Registry<PaletteRE>> PALETTE_REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation(LostCities.MODID, "palettes"));
    public static final ResourceKey<Registry<BuildingRE>> BUILDING_REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation(LostCities.MODID, "buildings"));

    private CustomRegistries() {
    }

    @SubscribeEvent
    public static void onNewRegistry(DataPackRegistryEvent.NewRegistry event) {
        // Each key is tied to the type its entries are read as. ModCommands and PartUpdater use
        // these same keys to reach the loaded entries.
        event.dataPackRegistry(PART_REGISTRY_KEY, BuildingPartRE.class);
        event.dataPackRegistry(PALETTE_REGISTRY_KEY, PaletteRE.class);
        event.dataPackRegistry(BUILDING_REGISTRY_KEY, BuildingRE.class);
    }
}
