// Stand-in for the game (Minecraft): data saved with a world.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void m_77762_() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);
}
