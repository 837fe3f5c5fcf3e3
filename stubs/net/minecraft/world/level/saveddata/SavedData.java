// Stand-in for the game (Minecraft): data saved with a world.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    /** Marks it dirty: this host keeps saved data in memory and never writes it. */
    public void m_77762_() {
    }

    /** Writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);
}
