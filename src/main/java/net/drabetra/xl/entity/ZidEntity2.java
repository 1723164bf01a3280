/*
 * A gravity-free, invulnerable, AI-less mob that either trails an owner at a fixed offset or
 * drifts with capped horizontal speed. Each tick it damages one nearby living entity on a shared
 * cooldown and despawns after a fixed tick count. The owner is kept both as a UUID and as a cached
 * reference; the reference is resolved again from the UUID whenever it is empty. setFollowOwner
 * must be called before the follow branch runs, since it supplies the offset that branch adds to
 * the owner's position. Rotation toward the owner's target only happens while following. A
 * GeckoLib controller always loops the idle animation.
 */
package net.drabetra.xl.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PlayMessages;
import net.drabetra.xl.init.DrabeTraEntities;
import net.drabetra.xl.mixin.LevelMixin;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ZidEntity2 extends Mob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * The UUID is kept alongside the cached reference so the owner can be looked up again when the
     * reference is null.
     */
    private UUID ownerUuid;
    private LivingEntity cachedOwner;
    private int lifetime = 200; // 10秒的生命周期
    private Vec3 offsetFromOwner;
    private boolean isFollowingOwner = false;
    private boolean lookAtTarget = true; // 是否朝向目标
    /**
     * This is set only when a live target is found while rotating, and nothing shown clears it, so
     * it can keep pointing at a target that has since died.
     */
    private LivingEntity currentTarget = null; // 当前瞄准的目标

    /**
     * Counts down once per tick. Collision damage is applied only when it reaches 0 or less.
     */
    private int collisionCooldown = 0; // 碰撞伤害冷却时间

    private static final int COLLISION_COOLDOWN_TIME = 10; // 碰撞伤害冷却时间，10 ticks = 0.5秒
    private static final float COLLISION_DAMAGE = 20.0f;

    
    public ZidEntity2(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true); // 禁用重力
        this.m_20331_(true); // 设置为无敌
        this.m_21557_(true); // 禁用AI
    }

    /**
     * A null owner leaves both owner fields empty, so the entity never follows anyone unless
     * setFollowOwner is called later.
     */
    public ZidEntity2(EntityType<? extends Mob> entityType, LivingEntity owner, Level level) {
        super(entityType, level);
        this.m_20242_(true); // 禁用重力
        this.m_20331_(true); // 设置为无敌
        this.m_21557_(true); // 禁用AI
        if (owner != null) {
            this.ownerUuid = owner.m_20148_();
            this.cachedOwner = owner;
        }
    }

    public ZidEntity2(PlayMessages.SpawnEntity packet, Level world) {
        // Delegates to the plain constructor, which already sets no-gravity, invulnerability and
        // no-AI. The next two calls apply the same flags again.
        this(DrabeTraEntities.ZID_2.get(), world);
        this.m_20331_(true);
        this.m_21557_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // 减少碰撞冷却时间
        if (collisionCooldown > 0) {
            // The decrement runs before either damage check, so after the cooldown is set to 10
            // the next hit comes exactly 10 ticks later.
            collisionCooldown--;
        }
        
        // 尝试获取所有者（如果缓存为空）
        if (cachedOwner == null && ownerUuid != null) {
            // First tries the level's direct UUID lookup. If that gives no living entity, it falls
            // back to scanning every entity through the mixin accessor, which costs more each tick
            // until the owner is found.
            if ((Object) m_9236_().m_46003_(ownerUuid) instanceof LivingEntity owner) {
                cachedOwner = owner;
            } else if (m_9236_() instanceof LevelMixin levelMixin) {
                // 通过Mixin访问getEntities方法
                LevelEntityGetter<Entity> entities = levelMixin.invokeGetEntities();
                for (Entity entity : entities.m_142273_()) {
                    if (entity.m_20148_().equals(ownerUuid) && entity instanceof LivingEntity livingEntity) {
                        cachedOwner = livingEntity;
                        break;
                    }
                }
            }
        }
        
        // 如果设置了所有者和偏移量，跟随所有者
        if (isFollowingOwner && cachedOwner != null && cachedOwner.m_6084_()) {
            // 获取所有者位置
            Vec3 ownerPos = cachedOwner.m_20182_();
            Vec3 targetPos = ownerPos.m_82549_(offsetFromOwner);
            
            // 直接平滑移动到目标位置
            Vec3 currentPos = this.m_20182_();
            Vec3 direction = targetPos.m_82546_(currentPos);
            
            // 设置移动速度
            this.m_20256_(direction.m_82490_(0.3)); // 设置较快的跟随速度
            
            // 限制最大速度
            double maxSpeed = 0.5;
            double currentSpeed = this.m_20184_().m_82553_();
            if (currentSpeed > maxSpeed) {
                this.m_20256_(this.m_20184_().m_82541_().m_82490_(maxSpeed));
            }
            
            // 朝向目标（如果正在瞄准）
            if (lookAtTarget) {
                updateRotationToTarget();
            }
            
            // 应用碰撞伤害
            if (collisionCooldown <= 0) {
                applyCollisionDamage();
            }
            
            // 每秒输出一次跟随状态
            if (this.f_19797_ % 20 == 0) {
                System.out.println("[ZidEntity2] 跟随所有者位置: 所有者位置=" + ownerPos + 
                                  ", 当前位置=" + currentPos + 
                                  ", 偏移=" + offsetFromOwner);
            }
        } else {
            // 应用减速
            Vec3 velocity = this.m_20184_();
            double speed = velocity.m_82553_();
            if (speed > 0.3) { // 设置更高的最大速度
                // Drifting speed is capped at 0.3 in any direction. The vertical component is then
                // zeroed, so the entity keeps its height.
                this.m_20256_(velocity.m_82541_().m_82490_(0.3));
            }
            Vec3 limited = this.m_20184_();
            this.m_20334_(limited.f_82479_, 0, limited.f_82481_);
            
            // 应用碰撞伤害
            if (collisionCooldown <= 0) {
                applyCollisionDamage();
            }
        }
        
        // 检查生命周期 - 手动管理
        if (this.f_19797_ > 105) {
            System.out.println("[ZidEntity2] 生命周期结束，准备清除: tick=" + this.f_19797_);
            // 在消失前创建视觉效果
            createDespawnEffect();
            // 移除实体
            this.m_146870_();
            return;
        }
        if (this.f_19797_ > lifetime) {
            this.m_146870_();
        }
    }
    
    private void updateRotationToTarget() {
        // A non-Mob owner has no target to read, so its rotation is left unchanged.
        if (cachedOwner != null && cachedOwner instanceof Mob) {
            Mob mobOwner = (Mob) cachedOwner;
            LivingEntity target = mobOwner.m_5448_();
            
            if (target != null && target.m_6084_()) {
                currentTarget = target;
                
                // 计算到目标的方向
                Vec3 targetPos = target.m_146892_(); // 瞄准目标的眼睛高度
                Vec3 currentPos = this.m_20182_().m_82520_(0, this.m_20192_(), 0);
                Vec3 direction = targetPos.m_82546_(currentPos);
                
                // 计算水平距离和垂直距离
                double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
                
                // 计算偏航角（Y轴旋转）
                float yaw = (float) (-Math.atan2(direction.f_82479_, direction.f_82481_) * (180.0 / Math.PI));
                
                // 计算俯仰角（X轴旋转）
                float pitch = (float) (-Math.atan2(direction.f_82480_, horizontalDistance) * (180.0 / Math.PI));
                
                // 设置实体旋转
                this.m_146922_(yaw);
                this.m_146926_(pitch);
                this.m_5616_(yaw);  // 设置头部朝向
                // Body yaw is set too, so the rendered skeleton faces the same way as the head.
                this.f_20883_ = yaw;  // 设置身体朝向，影响骨架渲染
                
                // 每2秒输出一次瞄准信息
                if (this.f_19797_ % 40 == 0) {
                    System.out.println("[ZidEntity2] 朝向仇恨目标: " + target.m_7755_().getString() + 
                                      ", 旋转Y=" + yaw + ", 旋转X=" + pitch);
                }
            } else {
                // 如果没有目标，保持与拥有者相同的朝向
                this.m_146922_(cachedOwner.m_146908_());
                this.m_146926_(cachedOwner.m_146909_());
                this.m_5616_(cachedOwner.m_6080_());  // 设置头部朝向
                this.f_20883_ = cachedOwner.f_20883_;  // 设置身体朝向
            }
        }
    }
    
    private void applyCollisionDamage() {
        // 创建碰撞检测边界框，向各方向扩展10.5格
        AABB damageArea = this.m_20191_().m_82400_(10.5);
        
        // 获取范围内的所有实体
        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, damageArea,
            entity -> entity != this && entity != cachedOwner && entity.m_6084_());
        
        // 对每个实体应用碰撞伤害
        for (LivingEntity entity : entities) {
            // 造成碰撞伤害
            entity.m_6469_(this.m_269291_().m_269333_(this), COLLISION_DAMAGE);
            
            // 打印调试信息
            System.out.println("[ZidEntity2] 对实体 " + entity.m_7755_().getString() + 
                              " 造成 " + COLLISION_DAMAGE + " 点碰撞伤害");
            
            // 应用击退效果
            Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // Knockback pushes away from this entity horizontally at half strength, plus a fixed
            // 0.2 upward, added to the victim's existing velocity.
            entity.m_20256_(entity.m_20184_().m_82520_(
                knockback.f_82479_ * 0.5, 0.2, knockback.f_82481_ * 0.5));
            
            // 设置碰撞冷却时间
            collisionCooldown = COLLISION_COOLDOWN_TIME;
            // Only the first entity in the query result is hit. The cooldown then blocks further
            // hits for 10 ticks.
            break; // 一次只伤害一个实体
        }
    }
    
    public void setFollowOwner(LivingEntity owner, Vec3 offset) {
        // owner must not be null, since its UUID is read here. Both owner fields are overwritten,
        // replacing any earlier owner.
        this.cachedOwner = owner;
        this.ownerUuid = owner.m_20148_();
        this.offsetFromOwner = offset;
        this.isFollowingOwner = true;
        this.lookAtTarget = true; // 确保启用目标瞄准
        
        System.out.println("[ZidEntity2] 设置为跟随所有者: " + owner.m_20148_() + ", 偏移=" + offset);
    }
    
    public void setLookAtTarget(boolean lookAtTarget) {
        this.lookAtTarget = lookAtTarget;
    }
    
    public LivingEntity getCurrentTarget() {
        return currentTarget;
    }
    
    // 生命周期结束时创建视觉效果
    private void createDespawnEffect() {
        // Particles are only emitted when running on the client side; on the server this does
        // nothing.
        if (this.m_9236_().m_5776_()) {
            // 创建粒子效果
            Vec3 pos = this.m_20182_();
            for (int i = 0; i < 10; i++) {
                // Ten particles spawn at the entity's position, each with a small random
                // horizontal drift and an upward speed of 0.1.
                this.m_9236_().m_7106_(
                    ParticleTypes.f_123759_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    (Math.random() - 0.5) * 0.1,
                    0.1,
                    (Math.random() - 0.5) * 0.1
                );
            }
        }
    }
    
    @Override
    public void onAddedToWorld() {
        // The flags are applied again once the entity enters the world, on top of those set in the
        // constructor.
        super.onAddedToWorld();
        // 确保禁用重力并保持无敌
        this.m_20242_(true);
        this.m_20331_(true);
    }
    
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Every damage attempt is rejected and reported as not applied, whatever the source or
        // amount.
        return false; // 完全防止任何伤害
    }
    
    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Returns true for every damage source.
        return true;
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base mob attributes and sets four fixed values.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.0D) // 设置为0
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22277_, 0.0D);
    }
    

    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // There is one controller with a transition time of 0, so the animation switches
        // instantly.
        controllers.add(new AnimationController<>(this, "idleController", 0, this::idleAnimController));
    }
    
    private PlayState idleAnimController(AnimationState<ZidEntity2> state) {
        // 始终播放idle动画
        state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
        // Always continues, so the idle loop never stops.
        return PlayState.CONTINUE;
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The same per-instance cache, created when the field is initialised, is returned each
        // time.
        return cache;
    }
    

}
