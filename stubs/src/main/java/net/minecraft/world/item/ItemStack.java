// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: one item (or nothing).
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private final int count;

    public ItemStack(ItemLike item) { this(item.m_5456_(), 1); }

    private ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Null for the empty stack here; the library returns the air item instead.
     */
    @Nullable public Item getItem() { return item; }
    public boolean isEmpty() { return item == null || count <= 0; }

    @Override public String toString() { return isEmpty() ? "0 air" : count + " " + item; }
}
