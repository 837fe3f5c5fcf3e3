// Stand-in for the game (Minecraft): an NBT tag, and the value tags used here.
package net.minecraft.nbt;

import java.util.Arrays;

public interface Tag {
    byte getId();

    /** A deep copy. */
    Tag m_6426_();

    record IntTag(int value) implements Tag {
        public byte getId() {
            return 3;
        }

        public Tag m_6426_() {
            return this;
        }
    }

    record StringTag(String value) implements Tag {
        public byte getId() {
            return 8;
        }

        public Tag m_6426_() {
            return this;
        }
    }

    record IntArrayTag(int[] value) implements Tag {
        public byte getId() {
            return 11;
        }

        public Tag m_6426_() {
            return new IntArrayTag(value.clone());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IntArrayTag other && Arrays.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(value);
        }
    }
}
