// Stand-in for the mod loader (Forge): entries a mod declares early and the host registers later.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();

    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {}

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) {
        this.key = key;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>();
        // A repeated name silently replaces the earlier entry here, unlike Forge, which throws.
        entries.put(new ResourceLocation(modid, name), new Entry<>((RegistryObject<T>) object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(this);
    }

    @SubscribeEvent
    public void onRegister(RegisterEvent event) {
        // Fills on every RegisterEvent, unlike Forge, which acts only on its own registry's event.
        entries.forEach((id, entry) -> {
            T value = entry.supplier().get();
            entry.object().set(value);
            event.register(key, id, value);
        });
    }
}
