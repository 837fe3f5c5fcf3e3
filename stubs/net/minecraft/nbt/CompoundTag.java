// Stand-in for the game (Minecraft): an NBT compound; absent keys read as empty values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, while the game's compound uses a hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** A list whose elements have the given type, else an empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.iterator().next().getId() == type)) {
            return list;
        }
        return new ListTag();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.value() : new int[0];
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    public boolean m_128425_(String key, int type) {
        // Type 99 matches nothing here, while in the game it matches any numeric tag.
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
