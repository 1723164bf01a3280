// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow: flies (gravity 0.05), damages what it hits, sticks in the ground.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected abstract ItemStack m_7941_();

    @Override
    protected void m_8097_() {}


    /** Stuck arrows despawn after 1200 ticks, as vanilla. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        if (inGround) { if (++inGroundTime >= 1200) m_146870_(); }
        else flyStep(0.05);
    }

    /** ceil(speed x base damage) as an "arrow" hit from the owner; a refused hit bounces the arrow back. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        Vec3 v = m_20184_();
        int damage = (int) Math.ceil(Math.min(v.m_82553_() * baseDamage, Integer.MAX_VALUE));
        Entity owner = getOwner();
        if (target.m_6469_(new DamageSource("arrow", this, owner != null ? owner : this), damage)) m_146870_();
        else { m_20256_(v.m_82490_(-0.1)); m_146922_(m_146908_() + 180f); }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 at = hit.getLocation().m_82546_(m_20184_().m_82541_().m_82490_(0.05));
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        inGround = true;
    }
}
