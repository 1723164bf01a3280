// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources: factory for common damage sources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Builds each source from a plain message id, with no damage-type registry behind it as in
 * vanilla.
 */
public class DamageSources {
    /** mobAttack(attacker) */
    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource("mob", attacker, attacker); }
    /** indirectMagic(direct, owner) */
    public DamageSource m_269104_(Entity direct, @Nullable Entity owner) { return new DamageSource("indirectMagic", direct, owner); }
    /** magic() */
    public DamageSource m_269425_() { return new DamageSource("magic", null, null); }
    /** generic() */
    public DamageSource m_269264_() { return new DamageSource("generic", null, null); }
}
