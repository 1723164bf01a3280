// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.decoration.ArmorStand: a living entity without AI holding equipment.
package net.minecraft.world.entity.decoration;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private boolean small, showArms;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        m_6034_(x, y, z);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    /**
     * These flags are always false here because nothing sets them; the library reads them from
     * synced entity data.
     */
    public boolean m_31677_() { return small; }
    public boolean m_31666_() { return showArms; }

    /** Armor stands are not pushed and push nothing. */
    @Override
    public boolean m_6094_() { return false; }
    @Override
    protected void m_7324_(Entity other) {}
}
