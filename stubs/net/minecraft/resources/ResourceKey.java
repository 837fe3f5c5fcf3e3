// Stand-in for the game (Minecraft): an id within a registry, such as a dimension key.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation m_135782_) {
    private static final ResourceLocation ROOT = new ResourceLocation("root");

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id) {
        return new ResourceKey<>(registryKey.m_135782_(), id);
    }

    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation id) {
        return new ResourceKey<>(ROOT, id);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + m_135782_ + "]";
    }
}
