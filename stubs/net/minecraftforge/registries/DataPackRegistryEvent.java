// Stand-in for the mod loader (Forge): mods declare registries whose entries the host reads from
// data-pack JSON files, data/<namespace>/<registry namespace>/<registry path>/<name>.json.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class DataPackRegistryEvent extends Event {
    public static class NewRegistry extends DataPackRegistryEvent {
        private final Map<ResourceKey<? extends Registry<?>>, Class<?>> registries = new LinkedHashMap<>();

        /**
         * Takes a class where Forge takes a codec, and parses nothing.
         */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Class<T> type) {
            registries.put(key, type);
        }

        public Map<ResourceKey<? extends Registry<?>>, Class<?>> getRegistries() {
            return registries;
        }
    }
}
