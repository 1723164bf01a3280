// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: marker type for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
