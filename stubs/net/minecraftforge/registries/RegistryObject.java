// Stand-in for the mod loader (Forge): an entry that a DeferredRegister fills at registration.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private T value;

    void set(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // Throws IllegalStateException here, where Forge throws NullPointerException.
        if (value == null) {
            throw new IllegalStateException("Registry object not present yet");
        }
        return value;
    }
}
