/*
 * Mod entry point. The constructor connects the feature register and the data-pack registry
 * handler to the mod event bus, and connects the command and game-event handlers to the global
 * game bus.
 */
package mcjty.lostcities;

import mcjty.lostcities.commands.ModCommands;
import mcjty.lostcities.setup.CustomRegistries;
import mcjty.lostcities.setup.ModSetup;
import mcjty.lostcities.setup.Registration;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: the host constructs this class. */
@Mod(LostCities.MODID)
public class LostCities {
    public static final String MODID = "lostcities";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public LostCities() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Registration.init(modBus);
        // CustomRegistries and ModCommands are registered as classes, so only their static
        // @SubscribeEvent methods are bound. ModSetup is registered as an instance, so its
        // instance methods are bound.
        modBus.register(CustomRegistries.class);
        MinecraftForge.EVENT_BUS.register(ModCommands.class);
        MinecraftForge.EVENT_BUS.register(new ModSetup());
    }
}
