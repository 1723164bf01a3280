// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataAccessor: key (id + serializer) of a synced slot.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final int id;
    /**
     * Kept without a getter; Minecraft exposes getSerializer().
     */
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int getId() { return id; }

    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}
