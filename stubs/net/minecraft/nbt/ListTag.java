// Stand-in for the game (Minecraft): an NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag tag) {
        // Takes a tag of any type, while the game's list rejects a tag whose type differs from its
        // elements.
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    @Override
    public Iterator<Tag> iterator() {
        return list.iterator();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
