// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile: owner, shooting, flight with block/entity hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    protected boolean inGround;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity getOwner() {
        if (cachedOwner == null && ownerUUID != null) cachedOwner = m_9236_().getEntityByUuid(ownerUUID);
        return cachedOwner;
    }

    /** Normalised direction plus a little gaussian spread, times velocity; faces the motion. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 d = new Vec3(x, y, z).m_82541_();
        double s = 0.0075 * inaccuracy;
        Vec3 v = d.m_82520_(f_19796_.m_188583_() * s, f_19796_.m_188583_() * s, f_19796_.m_188583_() * s).m_82490_(velocity);
        m_20256_(v);
        faceMotion(v);
        yRotO = m_146908_();
        xRotO = m_146909_();
    }

    private void faceMotion(Vec3 v) {
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, h)));
    }

    protected void m_37283_() { faceMotion(m_20184_()); }

    protected boolean canHitEntity(Entity e) {
        // The owner is never hit here; the library lets a projectile hit its owner once it has
        // left the owner's box.
        return e != this && e.m_6087_() && e.m_6084_() && (ownerUUID == null || !ownerUUID.equals(e.m_20148_()));
    }

    /** One server step: hit the first entity (boxes grown by 0.3) or block on the segment, then move, turn, drag 0.99 and gravity. */
    protected void flyStep(double gravity) {
        Vec3 pos = m_20182_(), v = m_20184_(), end = pos.m_82549_(v);
        HitResult hit = m_9236_().m_45547_(new ClipContext(pos, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.getLocation();
        AABB sweep = new AABB(Math.min(pos.f_82479_, end.f_82479_), Math.min(pos.f_82480_, end.f_82480_), Math.min(pos.f_82481_, end.f_82481_),
                Math.max(pos.f_82479_, end.f_82479_), Math.max(pos.f_82480_, end.f_82480_), Math.max(pos.f_82481_, end.f_82481_)).m_82400_(2.0);
        double best = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6249_(this, sweep, this::canHitEntity)) {
            double t = clip(e.m_20191_().m_82400_(0.3), pos, end);
            if (t >= 0 && t < best) { best = t; hit = new EntityHitResult(e); }
        }
        if (hit.m_6662_() != HitResult.Type.MISS) onHit(hit);
        if (m_213877_() || inGround) return;
        Vec3 nv = m_20184_();
        m_6034_(pos.f_82479_ + nv.f_82479_, pos.f_82480_ + nv.f_82480_, pos.f_82481_ + nv.f_82481_);
        // Rotation snaps to the motion here, while the library eases yaw and pitch toward it each
        // tick.
        m_37283_();
        // Drag is always 0.99 here; the library slows projectiles more in water.
        nv = nv.m_82490_(0.99);
        m_20256_(m_20068_() ? nv : nv.m_82520_(0, -gravity, 0));
    }

    /** Where (0..1) the segment a-b enters the box, or -1. */
    private static double clip(AABB box, Vec3 a, Vec3 b) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        double[] p = {a.f_82479_, a.f_82480_, a.f_82481_}, d = {b.f_82479_ - p[0], b.f_82480_ - p[1], b.f_82481_ - p[2]};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return -1;
                continue;
            }
            double u = (lo[i] - p[i]) / d[i], w = (hi[i] - p[i]) / d[i];
            t0 = Math.max(t0, Math.min(u, w));
            t1 = Math.min(t1, Math.max(u, w));
            if (t0 > t1) return -1;
        }
        return t0;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {}
    protected void onHitBlock(BlockHitResult hit) {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only the owner is saved; the library also stores LeftOwner and HasBeenShot.
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; }
    }
}
