// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: target the nearest living T within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /** Looks on average every 10th tick, as vanilla's random interval. */
    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(10) != 0) return false;
        double d = getFollowDistance();
        targetMob = null;
        double best = d * d;
        // Candidates need only be alive, not the mob, and seen when required; the library's
        // targeting conditions also skip creative and spectator players.
        for (T t : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(d, 4.0, d), this::canAttack)) {
            double dist = mob.m_20280_(t);
            if (dist <= best) { best = dist; targetMob = t; }
        }
        return targetMob != null;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(targetMob);
        super.m_8056_();
    }
}
