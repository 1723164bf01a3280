// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.MoveControl: walks a mob straight toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        moving = true;
    }


    /** Sets the horizontal velocity toward the wanted position at speed attribute x modifier (never overshooting) and turns the mob. */
    public void tick() {
        if (!moving) return;
        moving = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_(), dist = Math.sqrt(dx * dx + dz * dz);
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.f_22279_));
        mob.m_7910_(speed);
        if (dist < 5.0E-4) return;
        double step = Math.min(speed, dist) / dist;
        Vec3 v = mob.m_20184_();
        mob.m_20334_(dx * step, v.f_82480_, dz * step);
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
