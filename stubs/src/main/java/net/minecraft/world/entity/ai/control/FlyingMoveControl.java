// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.FlyingMoveControl: flies straight toward the wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike vanilla, this control never switches the mob's no-gravity flag, so hoversInPlace is only
 * stored. It also sets velocity directly instead of feeding speed inputs.
 */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    /** 3D velocity toward the target at flying speed (walking speed on the ground) x modifier. */
    @Override
    public void tick() {
        if (!moving) return;
        moving = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20186_(), dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        float speed = (float) (speedModifier * mob.getAttributeValue(mob.m_20096_() ? Attributes.f_22279_ : Attributes.f_22280_));
        mob.m_7910_(speed);
        if (dist < 5.0E-4) return;
        double step = Math.min(speed, dist) / dist;
        mob.m_20334_(dx * step, dy * step, dz * step);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float turn = Math.max(-maxTurn, Math.min(maxTurn, wrap(yaw - mob.m_146908_())));
        mob.m_146922_(mob.m_146908_() + turn);
    }

    public boolean hoversInPlace() { return hoversInPlace; }

    static float wrap(float deg) {
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }
}
