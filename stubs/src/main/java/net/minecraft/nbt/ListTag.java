// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag: an ordered NBT list (Pos, Motion, Rotation, Tags).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag t) { return list.add(t); }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }

    /**
     * Converts any numeric element, and a negative index throws; Minecraft gives 0.0 unless the
     * element is a double tag.
     */
    public double getDouble(int i) {
        return i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsNumber().doubleValue() : 0.0;
    }
    public float getFloat(int i) {
        return i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsNumber().floatValue() : 0.0f;
    }
    public String getString(int i) {
        return i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
