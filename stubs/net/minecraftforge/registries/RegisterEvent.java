// Stand-in for the mod loader (Forge): fired on the mod bus to fill the host's registries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final RegistryAccess registries;

    public RegisterEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    /**
     * Accepts any key, where Forge skips keys other than its own.
     */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, T value) {
        registries.<T>m_175515_(key).register(id, value);
    }
}
