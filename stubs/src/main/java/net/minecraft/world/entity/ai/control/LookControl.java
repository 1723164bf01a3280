// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * A tick with no new target leaves the head where it is. Vanilla instead turns it back toward the
 * body yaw by up to 10 degrees.
 */
public class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMax, xMax;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity e, float maxYaw, float maxPitch) { setLookAt(e.m_20185_(), e.m_20188_(), e.m_20189_(), maxYaw, maxPitch); }

    public void setLookAt(double x, double y, double z, float maxYaw, float maxPitch) {
        wantedX = x; wantedY = y; wantedZ = z; yMax = maxYaw; xMax = maxPitch;
        looking = true;
    }

    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        float head = mob.m_6080_();
        mob.m_5616_(head + Math.max(-yMax, Math.min(yMax, FlyingMoveControl.wrap(yaw - head))));
        mob.m_146926_(mob.m_146909_() + Math.max(-xMax, Math.min(xMax, FlyingMoveControl.wrap(pitch - mob.m_146909_()))));
    }
}
