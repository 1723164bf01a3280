// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag: a string NBT value (quoted in SNBT).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String v) { return new StringTag(v); }

    public String getAsString() { return value; }

    @Override public String toString() { return quote(value); }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
