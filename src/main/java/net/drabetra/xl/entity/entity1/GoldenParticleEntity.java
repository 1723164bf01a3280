/*
 * Defines a falling projectile that damages every living entity near it once and then disappears.
 * Each tick it advances the base projectile and moves by its current velocity. When m_5776_ is
 * true it emits trail particles; otherwise it tests a cube around itself for living entities. The
 * first non-empty test damages all of them, plays hit effects and discards the entity, and
 * separately it is discarded once f_19797_ reaches lifetime.
 */
package net.drabetra.xl.entity.entity1;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PlayMessages;

public class GoldenParticleEntity extends ThrowableProjectile {

    private int lifetime = 100; // 5 秒存在时间
    private float damage = 10.0f; // 命中伤害
    private float scale = 2.0f; // 默认大小
    /**
     * Set together with removal so that later ticks skip the query.
     */
    private boolean hasDamaged = false; // 标记是否已对生物造成伤害

    /**
     * Must be assigned before the packet or position constructors run, since both pass it to
     * super.
     */
    public static EntityType<GoldenParticleEntity> TYPE;

    public GoldenParticleEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
        this.initEntity();
    }
    public GoldenParticleEntity(PlayMessages.SpawnEntity packet, Level world) {
        super(TYPE, world);
        this.initEntity();
    }
    public GoldenParticleEntity(Level level, double x, double y, double z) {
        super(TYPE, level);
        this.m_6034_(x, y, z);
        this.initEntity();
    }

    /**
     * Called from every constructor; the starting velocity of -2.0 on y is what makes the entity
     * drop onto targets.
     */
    private void initEntity() {
        this.m_20242_(false); // 启用重力
        this.m_20331_(true); // 设置无敌
        this.f_19794_ = false; // 启用物理
        // 施加初始向下速度，使粒子快速坠落
        this.m_20334_(0, -2.0, 0);
    }

    @Override
    protected void m_8097_() {
        // Registers only the IS_TTW_PLAYING key from XxilianEntity2, defaulting to false.
        this.m_20088_().m_135372_(XxilianEntity2.IS_TTW_PLAYING, false);
    }

    @Override
    public void m_8119_() {

        // super runs first, then an extra m_6478_ with the current velocity. The lifetime check
        // comes after collisions, so a hit on the final tick still lands.
        super.m_8119_();


        // 应用运动
        this.m_6478_(MoverType.SELF, this.m_20184_());

        // 生成粒子轨迹（仅客户端）
        this.spawnParticleTrail();

        // 检查碰撞并伤害
        if (!this.m_9236_().m_5776_()) {
            this.checkCollisions();
        }

        // 存在时间结束后消失
        if (this.f_19797_ >= lifetime) {
            // With the default lifetime of 100 this fires once f_19797_ reaches 100; lowering
            // lifetime below the current count with setLifetime removes it on the next tick.
            this.m_146870_();
        }
    }

    /**
     * 生成金色粒子轨迹
     */
    private void spawnParticleTrail() {
        if (this.m_9236_().m_5776_()) {
            Vec3 pos = this.m_20182_();

            // 生成一些随机的粒子
            for (int i = 0; i < 3; i++) {
                // Offsets within ±0.15 for the first particle type; the second uses twice the
                // offsets (±0.3) plus small random x and z arguments and -0.1.
                double offsetX = (Math.random() - 0.5) * 0.3;
                double offsetY = (Math.random() - 0.5) * 0.3;
                double offsetZ = (Math.random() - 0.5) * 0.3;

                this.m_9236_().m_7106_(
                        ParticleTypes.f_123747_,
                        pos.f_82479_ + offsetX,
                        pos.f_82480_ + offsetY,
                        pos.f_82481_ + offsetZ,
                        0, 0, 0
                );

                // 第二种粒子，向下飘散
                this.m_9236_().m_7106_(
                        ParticleTypes.f_175830_,
                        pos.f_82479_ + offsetX * 2,
                        pos.f_82480_ + offsetY * 2,
                        pos.f_82481_ + offsetZ * 2,
                        (Math.random() - 0.5) * 0.1,
                        -0.1,
                        (Math.random() - 0.5) * 0.1
                );
            }
        }
    }

    /**
     * 检查与周围生物的碰撞
     */
    private void checkCollisions() {
        if (hasDamaged) return; // 已经造成过伤害，避免多次伤害

        // The cube's half-width is 2 × scale: the default 2.0 gives 4, a cube 8 wide around this
        // entity, which the query itself excludes.
        Vec3 pos = this.m_20182_();

        // 扩大碰撞检测范围
        double radius = 2.0 * scale;

        // 获取范围内所有生物
        List<Entity> entities = this.m_9236_().m_6249_(this, new AABB(
                pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius
        ), entity -> entity instanceof LivingEntity && entity.m_6084_());

        if (!entities.isEmpty()) {
            // 对范围内的生物造成伤害
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity living) {
                    // Every entity found takes the full damage, not scaled by distance, and
                    // triggers its own sound and particle burst at the projectile's position, so
                    // several targets stack the effects.
                    living.m_6469_(this.m_9236_().m_269111_().m_269425_(), damage);

                    // 在碰撞点添加命中效果
                    this.spawnHitEffect(pos);

                    System.out.println("[GoldenParticle] 对 " + living.m_7755_().getString() +
                            " 造成 " + damage + " 点伤害");
                }
            }

            hasDamaged = true;
            this.m_146870_(); // 粒子在碰撞后消失
        }
    }

    /**
     * 命中时的视觉和音频效果
     */
    private void spawnHitEffect(Vec3 pos) {
        // The early return keeps the ServerLevel cast below from running when m_5776_ is true.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        // 播放音效
        this.m_9236_().m_5594_(
                null,
                BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_),
                SoundEvents.f_144245_,
                this.m_5720_(),
                2.0f,
                1.5f
        );

        // 生成命中粒子效果
        for (int i = 0; i < 20; i++) {
            // Offsets span ±1.0 per axis for the first particle type; the second reuses half of
            // them and clusters nearer the centre.
            double offsetX = (Math.random() - 0.5) * 2.0;
            double offsetY = (Math.random() - 0.5) * 2.0;
            double offsetZ = (Math.random() - 0.5) * 2.0;

            serverLevel.m_8767_(
                    ParticleTypes.f_123810_,
                    pos.f_82479_ + offsetX,
                    pos.f_82480_ + offsetY,
                    pos.f_82481_ + offsetZ,
                    1,
                    0, 0, 0, 0.1
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123815_,
                    pos.f_82479_ + offsetX * 0.5,
                    pos.f_82480_ + offsetY * 0.5,
                    pos.f_82481_ + offsetZ * 0.5,
                    1,
                    0, 0, 0, 0.05
            );
        }
    }

    /**
     * 设置伤害值
     */
    public void setDamage(float damage) {
        // Applied in full to each entity hit, not split among them.
        this.damage = damage;
    }

    /**
     * 设置缩放大小
     */
    public void setScale(float scale) {
        // Only affects the hit radius in checkCollisions: doubling scale doubles the cube's
        // half-width.
        this.scale = scale;
    }

    /**
     * 设置存在时间
     */
    public void setLifetime(int ticks) {
        // Compared against f_19797_ every tick.
        this.lifetime = ticks;
    }
}
