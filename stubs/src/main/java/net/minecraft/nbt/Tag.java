// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: a value in an NBT tree; toString() is SNBT-like.
package net.minecraft.nbt;

public interface Tag {
}
