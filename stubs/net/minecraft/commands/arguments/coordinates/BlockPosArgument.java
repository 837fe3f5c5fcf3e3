// Stand-in for the game (Minecraft): a block position argument of three words.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        String[] words = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead()) {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                }
                reader.setCursor(reader.getCursor() + 1);
            }
            words[i] = reader.readWord();
            // Accepts decimals anywhere and has no ^ local form, while the game needs whole
            // numbers for absolute block coordinates and also takes ^.
            if (!words[i].matches("~?(-?\\d+(\\.\\d+)?)?") || words[i].isEmpty()) {
                throw new CommandSyntaxException("Expected a coordinate, found '" + words[i] + "'");
            }
        }
        return new Coordinates(words[0], words[1], words[2]);
    }
}
