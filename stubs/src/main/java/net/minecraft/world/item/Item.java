// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item kind; host hook for use on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public Item(Properties properties) {}

    @Override public Item m_5456_() { return this; }

    /** Host: the player uses this item on the clicked block; true if something happened. */
    public boolean useOnBlock(Level level, Player player, BlockPos clicked) { return false; }

    public static class Properties {
        public Properties() {}
    }
}
