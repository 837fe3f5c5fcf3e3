// Stand-in for the game (Minecraft): a dimension argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class DimensionArgument extends ResourceLocationArgument {
    public static DimensionArgument m_88805_() {
        return new DimensionArgument();
    }

    public static ServerLevel m_88808_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ResourceLocation id = context.getArgument(name, ResourceLocation.class);
        ServerLevel level = context.getSource().m_81377_().getLevel(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) {
            throw new CommandSyntaxException("Unknown dimension '" + id + "'");
        }
        return level;
    }
}
