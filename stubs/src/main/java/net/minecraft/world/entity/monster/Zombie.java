// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Zombie: hunts players, fights back, melee attacks.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return m_33035_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    public MobType m_6336_() { return MobType.UNDEAD; }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new MeleeGoal());
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Only players are hunted here; the library's zombie also targets villagers, iron golems
        // and baby turtles, and alerts others when hurt.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Chase the target in a straight line; in reach, stop and hit it (attack damage, mob source) every 20 ticks. */
    private class MeleeGoal extends Goal {
        private int cooldown;

        MeleeGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean m_8036_() { return m_5448_() != null && m_5448_().m_6084_(); }
        @Override public void m_8041_() { m_21573_().m_26573_(); }

        @Override
        public void m_8037_() {
            LivingEntity t = m_5448_();
            if (t == null) return;
            m_21563_().m_24960_(t, 30f, 30f);
            if (cooldown > 0) cooldown--;
            double reach = getBbWidth() * 2.0 * getBbWidth() * 2.0 + t.getBbWidth();
            if (m_20280_(t) > reach) { m_21573_().moveTo(t, 1.0); return; }
            m_21573_().m_26573_();
            if (cooldown <= 0) {
                cooldown = 20;
                // Plain attribute damage only; the library's attack also adds enchantment damage
                // bonus, knockback and fire aspect.
                t.m_6469_(m_269291_().m_269333_(Zombie.this), (float) getAttributeValue(Attributes.f_22281_));
            }
        }
    }
}
