// Stand-in for Forge 47's net.minecraftforge.registries.RegistryObject: a registry entry filled in by the registry event.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        T v = value;
        if (v == null) throw new NullPointerException("Registry Object not present: " + id);
        return v;
    }

    public ResourceLocation getId() { return id; }

    public boolean isPresent() { return value != null; }

    void set(T value) { this.value = value; }
}
