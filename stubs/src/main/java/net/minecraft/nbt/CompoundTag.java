// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: string-keyed NBT map with typed getters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    // ---- generic access
    public Set<String> getAllKeys() { return tags.keySet(); }
    public Tag get(String key) { return tags.get(key); }
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    private Number num(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; // missing or wrong type -> 0
    }

    // ---- typed puts/gets
    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(v, "")); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag((byte) (v ? 1 : 0), "b")); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
    /**
     * Takes no element type, unlike Minecraft's getList(key, type), which returns an empty list
     * when the stored elements are of another type.
     */
    public ListTag getList(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    // UUIDs are stored as four ints, most significant first.
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID under key " + key);
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /**
     * Keys print in insertion order; Minecraft's SNBT output sorts them.
     */
    @Override public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey()))
                        + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
