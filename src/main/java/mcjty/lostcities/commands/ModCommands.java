/*
 * Builds the command tree when the game asks for commands. The subcommands from CommandLocate,
 * CommandUpdate (three of them) and CommandPalette all hang under one root named by the mod id. It
 * also offers a suggestion source of building ids that those subcommands can reuse.
 */
package mcjty.lostcities.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.setup.CustomRegistries;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Registers /lostcities. */
public final class ModCommands {
    private ModCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_(LostCities.MODID)
                .then(CommandLocate.register(dispatcher))
                .then(CommandUpdate.register())
                .then(CommandUpdate.registerRefresh())
                .then(CommandUpdate.registerRevert())
                .then(CommandPalette.register(event.getBuildContext())));
    }

    /** The ids of the building registry whose full id or path starts with what is typed. */
    public static SuggestionProvider<CommandSourceStack> getBuildingSuggestionProvider() {
        // The building registry is read through the command source each time suggestions are asked
        // for. A match on either the full id or its path means typing "tow" offers
        // "lostcities:tower". Results are sorted by their full id text.
        return (context, remaining) -> context.getSource().m_81377_().m_206579_().m_175515_(CustomRegistries.BUILDING_REGISTRY_KEY)
                .keySet().stream()
                .filter(id -> id.toString().startsWith(remaining) || id.getPath().startsWith(remaining))
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
    }
}
