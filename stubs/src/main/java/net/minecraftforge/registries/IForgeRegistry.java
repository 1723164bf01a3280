// Stand-in for Forge 47's net.minecraftforge.registries.IForgeRegistry: an id <-> value registry (a class here).
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public IForgeRegistry(String name) { this.name = name; }

    /** Host internal: the registry's name, e.g. minecraft:entity_type. */
    public String getName() { return name; }

    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalArgumentException("Duplicate registration " + key + " in " + name);
        if (byValue.containsKey(value)) throw new IllegalArgumentException("Value registered twice in " + name + ": " + key);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    /**
     * A missing key gives null here, while Forge registries that have a default value, such as
     * blocks or items, return that default.
     */
    public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }

    public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }

    public synchronized boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }

    public synchronized Set<ResourceLocation> getKeys() { return new LinkedHashSet<>(byKey.keySet()); }


    @Override
    public String toString() { return name; }
}
