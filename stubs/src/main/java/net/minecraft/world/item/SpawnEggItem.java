// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SpawnEggItem: an item that spawns its mob on the clicked block (colours unused).
package net.minecraft.world.item;

import host.Log;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    /** Host internal: the type this egg spawns. */
    public EntityType<?> getEntityType() { return type; }

    /** Server side: spawns the type centred on the clicked block, or on top of it when it is solid. */
    @Override
    public boolean useOnBlock(Level level, Player player, BlockPos clicked) {
        if (level.m_5776_()) return true;
        EntityType<?> t = getEntityType();
        Entity e = t == null ? null : t.m_20615_(level);
        if (e == null) return false;
        BlockPos pos = level.m_8055_(clicked).m_280296_() ? clicked.m_7494_() : clicked;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        level.m_7967_(e);
        Log.log("spawn egg %s used by %s -> %s", ForgeRegistries.ITEMS.getKey(this), player == null ? "?" : player.m_7755_().getString(),
                Level.describe(e));
        return true;
    }
}
