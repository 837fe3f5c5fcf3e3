/*
 * Converts block states to and from the text form used in palette files.
 */
package mcjty.lostcities.varia;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class Tools {
    private Tools() {
    }

    /** namespace:block[prop=value,...], the text that block arguments and palette files read. */
    public static String stateToString(BlockState state) {
        return BlockStateParser.m_116769_(state);
    }

    public static BlockState stringToState(String text) {
        try {
            // Parses against the block registry. A syntax error is rethrown unchecked with the
            // parser's message, so in exportPart it fails that part's export.
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, text);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
