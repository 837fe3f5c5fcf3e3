// Stand-in for the game (Minecraft): reads a block state such as minecraft:oak_stairs[facing=east].
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /**
     * Reads no NBT part, while the game's version can also parse block NBT.
     */
    public static BlockState parseForBlock(HolderGetter<Block> blocks, String text) throws CommandSyntaxException {
        int open = text.indexOf('[');
        String name = open < 0 ? text : text.substring(0, open);
        Block block;
        try {
            block = blocks.get(new ResourceLocation(name)).orElse(null);
        } catch (IllegalArgumentException e) {
            block = null;
        }
        if (block == null) {
            throw new CommandSyntaxException("Unknown block type '" + name + "'");
        }
        BlockState state = block.m_49966_();
        if (open >= 0) {
            if (!text.endsWith("]")) {
                throw new CommandSyntaxException("Expected end of properties in '" + text + "'");
            }
            String body = text.substring(open + 1, text.length() - 1);
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] parts = pair.split("=", 2);
                BlockState changed = parts.length == 2 && state.getValues().containsKey(parts[0])
                        ? state.setValue(parts[0], parts[1]) : null;
                if (changed == null) {
                    throw new CommandSyntaxException("Block " + name + " does not accept '" + pair + "'");
                }
                // A repeated property is simply applied again, so the last value wins, while the
                // game rejects a property set twice.
                state = changed;
            }
        }
        return state;
    }

    /** The text form of a state, the same that parseForBlock reads. */
    public static String m_116769_(BlockState state) {
        StringBuilder text = new StringBuilder(state.m_60734_().getId().toString());
        Map<String, String> values = state.getValues();
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((key, value) -> text.append(key).append('=').append(value).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }
}
