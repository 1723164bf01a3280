// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.TargetGoal: keeps a target while alive, in range and (if required) seen.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) { this.mob = mob; this.mustSee = mustSee; }

    protected double getFollowDistance() {
        double d = mob.getAttributeValue(Attributes.f_22277_);
        // A zero or negative follow range becomes 16 here, while the library returns the attribute
        // value as it is.
        return d > 0 ? d : 16.0;
    }

    protected boolean canAttack(LivingEntity t) {
        return t != null && t != mob && t.m_6084_() && (!mustSee || mob.m_21574_().m_148306_(t));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
        if (t == null || !t.m_6084_()) return false;
        double d = getFollowDistance();
        if (mob.m_20280_(t) > d * d) return false;
        if (mustSee) {
            if (mob.m_21574_().m_148306_(t)) unseenTicks = 0;
            else if (++unseenTicks > 60) return false;
        }
        mob.m_6710_(t);
        return true;
    }

    @Override
    public void m_8056_() { unseenTicks = 0; }

    @Override
    public void m_8041_() { mob.m_6710_(null); targetMob = null; }
}
