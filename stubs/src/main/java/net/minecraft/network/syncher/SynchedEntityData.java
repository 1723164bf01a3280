// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.SynchedEntityData: an entity's synced slots by id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // last id handed out per class; a subclass continues after its nearest superclass with ids
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private static final int MAX_ID = 254;

    private final Entity owner;
    private final Map<Integer, Slot<?>> slots = new TreeMap<>();
    private final Map<Integer, Object> lastSynced = new HashMap<>(); // client copy: server values last taken
    private boolean dirty;

    private static final class Slot<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        Slot(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }
    }

    public SynchedEntityData(Entity owner) { this.owner = owner; }

    /** defineId: ids in declaration order per class, continuing from the superclass chain. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) {
            id = ID_POOL.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) { id = ID_POOL.get(c) + 1; break; }
            }
        }
        if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID + ")");
        ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define(accessor, default): each id once per entity. */
    public synchronized <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (slots.containsKey(key.getId()))
            throw new IllegalArgumentException("Duplicate id value for " + key.getId() + " on " + owner.getClass().getName());
        slots.put(key.getId(), new Slot<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Slot<T> slot(EntityDataAccessor<T> key) {
        Slot<?> s = slots.get(key.getId());
        if (s == null) throw new IllegalStateException("Unknown data item " + key.getId() + " on " + owner.getClass().getName());
        return (Slot<T>) s;
    }

    /** set(accessor, value): marks dirty when the value changes. */
    public synchronized <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Slot<T> s = slot(key);
        if (!Objects.equals(s.value, value)) { s.value = value; dirty = true; }
    }

    public synchronized <T> T m_135370_(EntityDataAccessor<T> key) { return slot(key).value; }


    /** Client sync: take the values of {@code other} that changed since the last sync (all at first), defining ids
     *  this copy lacks; as vanilla sends only dirty entries, a value the client set itself stays until the server changes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyValuesFrom(SynchedEntityData other) {
        Map<Integer, Slot<?>> copy = new TreeMap<>();
        synchronized (other) {
            for (Slot<?> s : other.slots.values()) copy.put(s.accessor.getId(), new Slot(s.accessor, s.value));
        }
        synchronized (this) {
            for (Slot<?> s : copy.values()) {
                Slot mine = slots.get(s.accessor.getId());
                if (lastSynced.containsKey(s.accessor.getId()) && Objects.equals(lastSynced.get(s.accessor.getId()), s.value)) continue;
                lastSynced.put(s.accessor.getId(), s.value);
                if (mine == null) slots.put(s.accessor.getId(), s);
                else if (!Objects.equals(mine.value, s.value)) { mine.value = s.value; dirty = true; }
            }
        }
    }
}
