// Stand-in for the game (Minecraft): block states to and from {Name, Properties} tags.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().getId().toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach(properties::m_128359_);
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** An unknown block reads as air; unknown properties are left at their defaults. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        Block block = blocks.get(new ResourceLocation(tag.m_128461_("Name"))).orElse(Blocks.f_50016_);
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (String key : properties.m_128431_()) {
            // A rejected property is skipped silently here; the game also logs a warning for it.
            BlockState changed = state.setValue(key, properties.m_128461_(key));
            state = changed == null ? state : changed;
        }
        return state;
    }
}
