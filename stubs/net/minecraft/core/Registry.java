// Stand-in for the game (Minecraft): a registry of entries by id, in registration order.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderGetter<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        entries.put(id, value);
        return value;
    }

    /** The entry, or null. */
    public T m_7745_(ResourceLocation id) {
        // Null for any unknown id, while the game's block registry returns air instead.
        return entries.get(id);
    }

    @Override
    public Optional<T> get(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }

    public Set<ResourceLocation> keySet() {
        return entries.keySet();
    }

    public Collection<T> values() {
        return entries.values();
    }
}
