/*
 * A gravity-free, invulnerable entity with a looping GeckoLib animation that either stays still or
 * trails a living target at a height offset. It removes itself when its tick count reaches
 * lifetime, or when its followed target fails m_6084_. Static helpers build it, set its position
 * and add it to the level, and spawnAboveTarget also turns following on. shouldFollow, written
 * only by setFollowTarget, decides every movement and velocity override: when false each request
 * is replaced with f_82478_, and when true the tick calls updateFollowPosition to move toward the
 * point above the target.
 */
package net.drabetra.xl.entity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CwgjEntity extends ThrowableProjectile implements GeoEntity {
    /**
     * GeckoLib reads animation state through this cache, which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 生命时间（tick），可通过setLifetime设置
    private int lifetime = 20000;
    
    // 跟随目标实体
    @Nullable
    private LivingEntity followTarget;
    
    // 跟随高度偏移
    private float followHeight = 30.0f;
    
    // 标记是否跟随目标
    private boolean shouldFollow = false;
    
    public CwgjEntity(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
        initEntity();
    }
    
    public CwgjEntity(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
        initEntity();
    }
    
    /**
     * The packet contents are not read; the entity is rebuilt from the registered CWGJ type and
     * the given level.
     */
    public CwgjEntity(net.minecraftforge.network.PlayMessages.SpawnEntity packet, Level world) {
        this(DrabeTraEntities.CWGJ.get(), world);
    }
    
    /**
     * Called by both main constructors; f_19794_ is set only here, while m_20242_ and m_20331_ are
     * set again in onAddedToWorld.
     */
    private void initEntity() {
        // 设置实体为无重力
        this.m_20242_(true);
        
        // 设置为无敌
        this.m_20331_(true);
        
        // 关闭物理碰撞
        this.f_19794_ = true;
    }
    
    /**
     * No synced data entries are defined for this entity.
     */
    @Override
    protected void m_8097_() {
        // 不需要额外的同步数据
    }
    
    /**
     * 在指定位置生成尘世纪實體
     */
    public static CwgjEntity spawn(Level level, double x, double y, double z) {
        CwgjEntity entity = new CwgjEntity(DrabeTraEntities.CWGJ.get(), level);
        // The position is set before m_7967_ adds the entity to the level.
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }
    
    /**
     * 在实体上方生成尘世纪實體
     */
    public static CwgjEntity spawnAboveTarget(LivingEntity target, float height) {
        // The target is passed as the shooter, and setFollowTarget then moves the entity to the
        // point above it.
        CwgjEntity entity = new CwgjEntity(DrabeTraEntities.CWGJ.get(), target, target.m_9236_());
        Vec3 pos = target.m_20182_().m_82520_(0, height, 0);
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.setFollowTarget(target, height);
        target.m_9236_().m_7967_(entity);
        return entity;
    }

    /**
     * 在指定玩家或生物实体的眼睛高度处生成实体（不跟随）
     */
    public static CwgjEntity spawnFromEntity(LivingEntity shooter) {
        // The entity is placed at the shooter's eye height from m_20188_; no follow target is set,
        // so it stays still.
        CwgjEntity entity = new CwgjEntity(DrabeTraEntities.CWGJ.get(), shooter, shooter.m_9236_());
        entity.m_6034_(shooter.m_20185_(), shooter.m_20188_(), shooter.m_20189_());
        shooter.m_9236_().m_7967_(entity);
        return entity;
    }
    
    @Override
    public void m_8119_() {
        // The parent tick runs first, and then this method decides between following, staying
        // still or despawning.
        super.m_8119_();
        
        // 如果有跟随目标且应该跟随，则始终跟在目标上方
        if (shouldFollow && followTarget != null && followTarget.m_6084_()) {
            updateFollowPosition();
        } else {
            // 保持静止
            if (followTarget != null && !followTarget.m_6084_()) {
                // 目标死亡了，消失实体
                createDespawnEffect();
                m_146870_();
                // Returning here skips the lifetime check, since the entity is already removed.
                return;
            }
            // With no follow target, velocity is cleared every tick so the parent tick cannot
            // drift the entity.
            this.m_20256_(Vec3.f_82478_);
        }
        
        // 检查生命周期
        if (this.f_19797_ >= lifetime) {
            // 时间到了，消失
            createDespawnEffect();
            // The check uses greater-or-equal, so a lifetime of 20000 removes the entity on tick
            // 20000.
            m_146870_();
        }
    }
    
    /**
     * 更新跟随位置
     */
    private void updateFollowPosition() {
        if (followTarget == null) return;
        
        Vec3 targetPos = followTarget.m_20182_();
        // The height never falls below followHeight itself: a target at y -10 with height 30 gives
        // max(20, 30) = 30, while a target at y 64 gives 94.
        double targetY = Math.max(targetPos.f_82480_ + followHeight, followHeight);
        
        // 平滑跟随
        Vec3 currentPos = this.m_20182_();
        Vec3 desiredPos = new Vec3(targetPos.f_82479_, targetY, targetPos.f_82481_);
        
        // 计算移动向量
        Vec3 moveDirection = desiredPos.m_82546_(currentPos);
        
        // 限制移动速度，避免瞬移
        double distance = moveDirection.m_82553_();
        // Beyond one block the step vector is rescaled to at most length 2; example: a gap of 5
        // becomes length 2, then times 0.2 gives 0.4 per tick, while a gap of 0.5 gives 0.1.
        if (distance > 1.0) {
            moveDirection = moveDirection.m_82541_().m_82490_(Math.min(distance, 2.0));
        }
        
        // 应用移动
        Vec3 newDeltaMovement = moveDirection.m_82490_(0.2); // 平滑系数
        // The parent versions are called directly, skipping this class's own velocity and move
        // overrides, and the move is applied at once on top of the parent tick.
        super.m_20256_(newDeltaMovement);
        super.m_6478_(MoverType.SELF, newDeltaMovement);
    }
    
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Gravity and invulnerability flags are set again when the entity joins the world, after
        // constructors and spawn helpers have run.
        this.m_20242_(true);
        this.m_20331_(true);
        
        // 未跟随时保持静止
        if (!shouldFollow) {
            // When following is off, any velocity set before joining the world is cleared here.
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * 重写移动方法，防止实体移动
     */
    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        // 根据是否跟随来决定移动行为
        if (shouldFollow) {
            // Only a following entity passes the requested movement through; otherwise the parent
            // receives f_82478_ instead.
            super.m_6478_(type, movement);
        } else {
            super.m_6478_(type, Vec3.f_82478_);
        }
    }

    /**
     * 重写速度设置方法，防止外部力量移动实体
     */
    @Override
    public void m_6001_(double x, double y, double z) {
        // When following is off, every velocity request is turned into zero, so outside pushes
        // cannot move the entity.
        if (shouldFollow) {
            super.m_6001_(x, y, z);
        } else {
            super.m_6001_(0, 0, 0);
        }
    }

    /**
     * 重写速度设置方法
     */
    @Override
    public void m_20256_(Vec3 deltaMovement) {
        // The same rule as above applies to the vector form of the velocity setter.
        if (shouldFollow) {
            super.m_20256_(deltaMovement);
        } else {
            super.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Left empty so the parent's rotation update does not run.
     */
    @Override
    protected void m_37283_() {
        // 不根据运动方向更新朝向
    }
    
    // ========== 公共方法 ==========
    
    /**
     * 设置跟随目标
     */
    public void setFollowTarget(@Nullable LivingEntity target, float height) {
        this.followTarget = target;
        this.followHeight = height;
        // Passing null turns following off and leaves the current position as it is.
        this.shouldFollow = target != null;
        
        if (target != null) {
            // 立即移动到目标位置
            Vec3 targetPos = target.m_20182_();
            // Uses the same height floor as updateFollowPosition, so the entity starts exactly at
            // its follow point.
            this.m_6034_(targetPos.f_82479_, Math.max(targetPos.f_82480_ + height, height), targetPos.f_82481_);
        }
    }
    
    /**
     * 获取当前跟随目标
     */
    @Nullable
    public LivingEntity getFollowTarget() {
        return followTarget;
    }
    
    /**
     * 设置跟随高度
     */
    public void setFollowHeight(float height) {
        // Only the height changes; shouldFollow stays as it was, and the new height applies on the
        // next tick.
        this.followHeight = height;
    }
    
    /**
     * 获取跟随高度
     */
    public float getFollowHeight() {
        return followHeight;
    }
    
    /**
     * 设置生命时间
     */
    public void setLifetime(int ticks) {
        // Compared against f_19797_ every tick; a value below the current age removes the entity
        // on the next tick.
        this.lifetime = ticks;
    }
    
    /**
     * 获取剩余生命时间
     */
    public int getRemainingLifetime() {
        // Clamped at zero: age 25000 with lifetime 20000 gives 0, not -5000.
        return Math.max(0, lifetime - this.f_19797_);
    }
    
    /**
     * 创建消失效果
     */
    private void createDespawnEffect() {
        // Particles are spawned only when m_5776_ returns true; each of the 20 passes adds two
        // particle types, so 40 particles in all.
        if (this.m_9236_().m_5776_()) {
            Vec3 pos = this.m_20182_();
            // 创建消失粒子
            for (int i = 0; i < 20; i++) {
                this.m_9236_().m_7106_(
                    ParticleTypes.f_123810_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    (Math.random() - 0.5) * 0.5,
                    0.2 + Math.random() * 0.3,
                    (Math.random() - 0.5) * 0.5
                );
                this.m_9236_().m_7106_(
                    ParticleTypes.f_123760_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    (Math.random() - 0.5) * 0.3,
                    (Math.random() - 0.5) * 0.3,
                    (Math.random() - 0.5) * 0.3
                );
            }
        }
    }

    // ========== GeckoLib动画控制 ==========
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 简单的idle动画
        controllers.add(new AnimationController<>(this, "idleController", 0, this::idleAnimController));
    }

    /**
     * Sets the looping "cwgj" animation each time and always keeps playing.
     */
    private PlayState idleAnimController(AnimationState<CwgjEntity> event) {
        // 只播放idle动画
        event.getController().setAnimation(RawAnimation.begin().thenLoop("cwgj"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
// ========== 属性系统 ==========
    
    public static AttributeSupplier.Builder createAttributes() {
        // Builds the attribute set from m_21183_, overriding five attributes with fixed values.
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 1.0)  // 设置最小生命值
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0);
    }

    /**
     * 渲染距离判断 - 按包围盒尺寸放大到128倍
     */
    @Override
    public boolean m_6783_(double distance) {
        // 增加渲染距离，使实体在更远的地方也可见
        double renderDistance = this.m_20191_().m_82309_();
        // Falls back to 1.0 if the box size is NaN, so the comparison below stays defined.
        if (Double.isNaN(renderDistance)) {
            renderDistance = 1.0D;
        }
        // Example: an m_82309_ value of 1 and an m_20150_ value of 1 give 128, so distance must be
        // under 16384. Because distance is compared with renderDistance squared, it is taken as a squared
        // distance.
        renderDistance *= 128.0D * this.m_20150_();
        return distance < renderDistance * renderDistance;
    }
}
