// Stand-in for the game (Minecraft): a lookup of registry entries by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    /**
     * Keyed by id and giving values, while the game's takes a ResourceKey and gives holders.
     */
    Optional<T> get(ResourceLocation id);
}
