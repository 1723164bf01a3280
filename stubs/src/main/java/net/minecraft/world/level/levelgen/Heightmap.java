// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap: heightmap kinds.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING, WORLD_SURFACE }
}
