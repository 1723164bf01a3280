// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: a block's state (solid or not).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final boolean solid;

    public BlockState(Block block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }


    /** isSolid() */
    public boolean m_280296_() { return solid; }

    @Override public String toString() { return block.toString(); }
}
