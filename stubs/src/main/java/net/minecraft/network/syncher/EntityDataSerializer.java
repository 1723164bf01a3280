// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializer: the value type of a synced slot.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final Class<T> type;

    EntityDataSerializer(Class<T> type) { this.type = type; }

    public Class<T> getType() { return type; }

    @Override public String toString() { return type.getSimpleName(); }
}
