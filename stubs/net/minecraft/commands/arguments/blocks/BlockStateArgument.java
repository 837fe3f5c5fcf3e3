// Stand-in for the game (Minecraft): a block state argument.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    public static BlockStateArgument m_234650_(CommandBuildContext context) {
        // Ignores the context and always uses BuiltInRegistries.BLOCK, while the game parses
        // against the context's lookup.
        return new BlockStateArgument();
    }

    public static BlockInput m_116123_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        return new BlockInput(BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, reader.readWord()));
    }
}
