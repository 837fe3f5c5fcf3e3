/*
 * Holds the deferred register for world-generation features and its single lostcity feature, which
 * is created only when the register fires. init() attaches the register to the mod bus, and it is
 * called from the mod's constructor.
 */
package mcjty.lostcities.setup;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.worldgen.LostCityFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Registration {
    public static final DeferredRegister<Feature> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, LostCities.MODID);
    public static final RegistryObject<LostCityFeature> LOSTCITY_FEATURE = FEATURES.register("lostcity", LostCityFeature::new);

    private Registration() {
    }

    public static void init(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
