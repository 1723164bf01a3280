// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.RangedAttackMob: a mob that can shoot at a target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);
}
