// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation: straight-line navigation (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private double targetX, targetY, targetZ, speed;
    private boolean active;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x; targetY = y; targetZ = z; this.speed = speed;
        active = true;
        // Always true here, as nothing is searched; the library returns false when it cannot build
        // a path to the point.
        return true;
    }

    public boolean moveTo(Entity e, double speed) { return m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed); }

    public void m_26573_() { active = false; }
    public boolean isDone() { return !active; }

    /** Flying navigation measures the remaining distance in 3D, ground navigation horizontally. */
    protected boolean is3d() { return false; }

    public void tick() {
        if (!active) return;
        double dx = targetX - mob.m_20185_(), dy = is3d() ? targetY - mob.m_20186_() : 0, dz = targetZ - mob.m_20189_();
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (dx * dx + dy * dy + dz * dz < reach * reach) { active = false; return; }
        mob.m_21566_().m_6849_(targetX, targetY, targetZ, speed);
    }
}
