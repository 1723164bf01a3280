// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: a number with its SNBT suffix (byte b, int, long L, float f, double d).
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final Number value;
    private final String suffix;

    NumericTag(Number value, String suffix) { this.value = value; this.suffix = suffix; }

    public Number getAsNumber() { return value; }

    @Override public String toString() { return value + suffix; }
}
