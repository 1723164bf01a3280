// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag: a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v, "f"); }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }
}
