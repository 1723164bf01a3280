// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes: attribute tables per living type (Forge fills them).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Only zombies, armor stands and players get tables here. Vanilla registers one for every living
 * type, but here every other type has none until put is called.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    static {
        put(EntityType.f_20458_, Zombie.createAttributes().m_22265_());
        put(EntityType.ARMOR_STAND, LivingEntity.m_21183_().m_22265_());
        put(EntityType.PLAYER, LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22281_, 1.0).m_22265_());
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    public static AttributeSupplier get(EntityType<?> type) { return SUPPLIERS.get(type); }
    public static boolean has(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
