// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: the blocks of the flat world.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", false);
    public static final Block f_50069_ = new Block("minecraft:stone", true);

    private Blocks() {}
}
