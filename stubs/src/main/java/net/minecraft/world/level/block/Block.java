// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final BlockState defaultState;

    public Block(String id, boolean solid) {
        this.id = id;
        this.defaultState = new BlockState(this, solid);
    }

    public String getId() { return id; }

    /** defaultBlockState() */
    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
