/*
 * A GeckoLib-animated entity that either drops onto a target from 20 blocks above and damages the
 * first living entity its box touches, or falls while following a bound entity at a fixed offset.
 * init prepares the following mode and initAboveTarget the target mode; on each call of m_8119_,
 * whether targetEntity is set chooses the branch. Lifetime counts down, rotation and visibility
 * advance, and the fall speed grows by GRAVITY up to MAX_FALL_SPEED. Ground contact or a height
 * near the level's m_141937_ value ends the entity. Only scalar state and the two UUIDs are saved,
 * and the server resolves the UUIDs back to entities.
 */
package net.drabetra.xl.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 掉落动画实体
 * 支持自由下坠和绑定实体两种模式
 * 支持碰撞伤害系统
 */
public class PickupModelEntity extends Entity implements GeoEntity {
    /**
     * GeckoLib per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 掉落速度（每tick）
    private float fallSpeed = 0.1f;
    
    // 重力加速度
    private final float GRAVITY = 0.05f;
    
    // 最大下落速度
    private final float MAX_FALL_SPEED = 0.5f;
    
    // 存活时间（tick）
    private int lifetime = 200; // 10秒
    
    // 目标实体（用于跟踪）
    @Nullable
    private LivingEntity targetEntity;
    /**
     * Kept alongside targetEntity so the target survives saving; targetEntity is set only by
     * initAboveTarget or by the UUID lookup in m_8119_.
     */
    @Nullable
    private UUID targetUUID;
    
    // 碰撞伤害
    private float collisionDamage = 10.0f;
    /**
     * When non-null, collision damage uses a source built from this entity and the owner;
     * otherwise an owner-less source is used.
     */
    @Nullable
    private LivingEntity owner; // 发射者（用于伤害归属）
    @Nullable
    private UUID ownerUUID;
    
    // 绑定的实体（用于跟随模式）
    @Nullable
    private LivingEntity boundEntity;
    
    // 相对位置（相对于绑定实体）
    @Nullable
    private Vec3 relativeOffset;
    
    // 旋转速度
    private float rotationSpeed = 5.0f;
    /**
     * Wrapped back by 360 once it reaches 360; a negative rotationSpeed is never wrapped.
     */
    private float currentRotation = 0.0f;
    
    // 闪光效果计时器
    private int flashTimer = 0;
    /**
     * isVisible flips once per 10 calls, so one full on/off cycle takes 20.
     */
    private final int FLASH_INTERVAL = 10; // 每10tick闪光一次
    private boolean isVisible = true;
    
    // 碰撞标记
    private boolean hasCollided = false;
    
    public PickupModelEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.m_20242_(true); // 使用自定义重力
        this.m_20331_(true); // 实体无敌
        // Placeholder box; init and initAboveTarget each replace it.
        this.m_20011_(new AABB(-0.5, 0, -0.5, 0.5, 1, 0.5));
    }
    
    /**
     * The packet's contents are not read; only the registered type and the world are used.
     */
    public PickupModelEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(DrabeTraEntities.PICKUP_MODEL.get(), world);
    }
    
    /**
     * 初始化掉落物品实体
     */
    public void init(Vec3 spawnPos, @Nullable LivingEntity boundTo, @Nullable Vec3 offset) {
        // targetEntity is left untouched here, so unless initAboveTarget is also called, m_8119_
        // takes the following branch.
        this.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        this.boundEntity = boundTo;
        this.relativeOffset = offset;
        
        // 初始化物理状态
        this.fallSpeed = 0.1f;
        this.currentRotation = 0.0f;
        this.lifetime = 200;
        this.hasCollided = false;
        
        // 设置实体大小（用于碰撞检测）
        this.m_20011_(new AABB(-0.3, 0, -0.3, 0.3, 0.6, 0.3));
    }
    
    /**
     * 初始化从目标上方落下的实体
     * @param target 目标实体
     * @param owner 发射者（可选）
     */
    public void initAboveTarget(@Nullable LivingEntity target, @Nullable LivingEntity owner) {
        // With a null target, position and target stay unset and the entity falls in following
        // mode from wherever it already is.
        if (target != null) {
            // 存储目标实体和UUID
            this.targetEntity = target;
            this.targetUUID = target.m_20148_();
            
            // 计算生成位置（目标上方20格）
            double spawnX = target.m_20185_();
            // Twenty blocks up at a constant 0.5 per call means about 40 calls to reach the
            // target's height, ignoring drift.
            double spawnY = target.m_20186_() + 20.0;
            double spawnZ = target.m_20189_();
            
            this.m_6034_(spawnX, spawnY, spawnZ);
        }
        
        this.owner = owner;
        if (owner != null) {
            this.ownerUUID = owner.m_20148_();
        }
        
        // 初始化物理状态
        this.fallSpeed = 0.5f; // 快速下落
        this.currentRotation = 0.0f;
        this.lifetime = 200;
        this.hasCollided = false;
        
        // 设置较大的碰撞箱（方便击中目标）
        this.m_20011_(new AABB(-1.0, 0, -1.0, 1.0, 2.0, 1.0));
    }
    
    /**
     * 设置碰撞伤害
     */
    public void setCollisionDamage(float damage) {
        this.collisionDamage = damage;
    }
    
    /**
     * 设置旋转速度
     */
    public void setRotationSpeed(float speed) {
        this.rotationSpeed = speed;
    }
    
    /**
     * 设置下落速度
     */
    public void setFallSpeed(float speed) {
        // Only the upper bound is enforced; smaller or negative values are kept, and a negative
        // speed makes the entity rise until GRAVITY has added enough to turn it around.
        this.fallSpeed = Math.min(speed, MAX_FALL_SPEED);
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // 减少存活时间
        lifetime--;
        // With the default 200 this happens on the 200th call; the early return skips all movement
        // and effects on that call.
        if (lifetime <= 0) {
            this.m_146870_();
            return;
        }
        
        // After a reload only the UUIDs are known, so the target and owner are looked up again.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Both lookups run only on a ServerLevel and only while the reference is missing, so a
            // target that has left the level leaves the entity in following mode.
            if (targetEntity == null && targetUUID != null
                    && serverLevel.m_8791_(targetUUID) instanceof LivingEntity found) targetEntity = found;
            if (owner == null && ownerUUID != null
                    && serverLevel.m_8791_(ownerUUID) instanceof LivingEntity found) owner = found;
        }

        // 更新旋转
        updateRotation();
        
        // 更新闪光效果
        updateFlashEffect();
        
        // 根据是否有目标实体来处理物理
        if (targetEntity != null) {
            // 有目标模式：自由物理模拟 + 碰撞检测
            if (!hasCollided) {
                // The move runs before checkCollision so the search box is built at the new
                // position.
                updatePosition();
                spawnParticles();
                
                // 碰撞检测
                checkCollision();
            } else {
                // 已碰撞，播放碰撞效果
                if (lifetime % 20 == 0) { // 每秒播放一次碰撞粒子
                    // After checkCollision sets lifetime to 40, the countdown passes 20 once
                    // before it hits 0, so this burst fires a single time.
                    spawnCollisionParticles();
                }
            }
        } else {
            // 绑定模式
            updatePosition();
            spawnParticles();
            
            // 跟随绑定实体
            if (boundEntity != null && boundEntity.m_6084_() && relativeOffset != null) {
                // Runs after updatePosition and overwrites the position with m_6034_, so a living
                // bound entity holds this entity fallSpeed below its offset instead of letting it
                // fall; if the bound entity dies it falls freely.
                followBoundEntity();
            }
        }
    }
    
    /**
     * 更新旋转
     */
    private void updateRotation() {
        // At the default speed of 5 a full turn takes 72 calls; pitch is set to half the yaw.
        currentRotation += rotationSpeed;
        if (currentRotation >= 360) {
            currentRotation -= 360;
        }
        this.m_146922_(currentRotation);
        this.m_146926_(currentRotation * 0.5f);
    }
    
    /**
     * 更新闪光效果
     */
    private void updateFlashEffect() {
        flashTimer++;
        if (flashTimer >= FLASH_INTERVAL) {
            flashTimer = 0;
            isVisible = !isVisible;
            
            // 闪光效果生成粒子
            if (this.m_9236_().m_5776_() && isVisible) {
                spawnFlashParticles();
            }
        }
    }
    
    /**
     * 自由物理模拟
     */
    private void updatePosition() {
        // 应用重力
        fallSpeed += GRAVITY;
        // Starting from init's 0.1, the speed reaches the 0.5 cap after 8 calls (0.1 + 8 × 0.05).
        fallSpeed = Math.min(fallSpeed, MAX_FALL_SPEED);
        
        // 更新位置
        double newX = this.m_20185_();
        double newY = this.m_20186_() - fallSpeed;
        double newZ = this.m_20189_();
        
        // 添加一些水平漂移效果
        double time = this.f_19797_ * 0.05;
        // These add up to 0.05 horizontally per call, a velocity rather than an offset from a
        // start point, so the drift accumulates; the X wave repeats about every 126 calls and Z
        // about every 157.
        newX += Math.sin(time) * 0.05;
        newZ += Math.cos(time * 0.8) * 0.05;
        
        // The move runs before the ground check, so the check sees the new height. Terrain in the
        // way stops the move and sets the on-ground flag.
        this.m_6478_(MoverType.SELF, new Vec3(newX - this.m_20185_(), newY - this.m_20186_(), newZ - this.m_20189_()));
        
        // 检查是否落地
        if (this.m_20096_() || this.m_20186_() <= this.m_9236_().m_141937_() + 1) {
            // Landing applies in both modes, since the following mode calls updatePosition too.
            onLanding();
            this.m_146870_();
        }
    }
    
    /**
     * 跟随绑定实体
     */
    private void followBoundEntity() {
        // The caller has already checked boundEntity and relativeOffset for null.
        Vec3 entityPos = boundEntity.m_20182_();
        
        // 计算相对位置
        double offsetX = relativeOffset.f_82479_;
        double offsetY = relativeOffset.f_82480_;
        double offsetZ = relativeOffset.f_82481_;
        
        // 跟随
        double newX = entityPos.f_82479_ + offsetX;
        // Example: an offset Y of 2 with fallSpeed 0.5 places the entity 1.5 above the bound
        // entity's position.
        double newY = entityPos.f_82480_ + offsetY - fallSpeed;
        double newZ = entityPos.f_82481_ + offsetZ;
        
        this.m_6034_(newX, newY, newZ);
    }
    
    /**
     * 碰撞检测
     */
    private void checkCollision() {
        // Repeats the caller's check so the method cannot hit twice if called from elsewhere.
        if (hasCollided) return;
        
        // Only the initAboveTarget mode gets here. Its 2-wide, 2-high box is rebuilt at the current
        // position (every move resets the entity's own box to the type's size) and grown by 0.3
        // on every side, so it searches 2.6 wide.
        AABB collisionBox = new AABB(this.m_20185_() - 1.0, this.m_20186_(), this.m_20189_() - 1.0,
                this.m_20185_() + 1.0, this.m_20186_() + 2.0, this.m_20189_() + 1.0).m_82400_(0.3);
        
        // 检测碰撞
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, collisionBox)) {
            // Any alive living entity counts, including the owner and entities other than the
            // target.
            if (!entity.m_6084_()) continue;
            
            // 无论是否是目标，都造成伤害
            applyCollisionDamage(entity);
            // Set even when applyCollisionDamage did nothing, such as where m_5776_() is true or
            // damage is zero.
            hasCollided = true;
            
            // 碰撞后消失
            this.lifetime = 40; // 等待2秒消失
            
            // 播放碰撞效果
            onCollision(entity);
            
            // Only the first entity in the returned order is handled.
            break; // 只处理第一个碰撞实体
        }
    }
    
    /**
     * 应用碰撞伤害
     */
    private void applyCollisionDamage(LivingEntity entity) {
        // Damage and the upward push happen only where m_5776_() is false and collisionDamage is
        // positive.
        if (!this.m_9236_().m_5776_() && collisionDamage > 0) {
            // 计算伤害来源
            DamageSource damageSource;
            if (owner != null) {
                damageSource = this.m_9236_().m_269111_().m_269104_(this, owner);
            } else {
                damageSource = this.m_9236_().m_269111_().m_269425_();
            }
            
            // 应用伤害
            entity.m_6469_(damageSource, collisionDamage);
            
            // 添加一些击退效果（向上）
            Vec3 knockback = new Vec3(0, 0.3, 0);
            entity.m_5997_(knockback.f_82479_, knockback.f_82480_, knockback.f_82481_);
        }
    }
    
    /**
     * 碰撞效果
     */
    private void onCollision(LivingEntity entity) {
        // The cast to ServerLevel relies on this check.
        if (!this.m_9236_().m_5776_()) {
            // 碰撞粒子效果
            // Sent to the clients; a count of 0 sends one particle with exactly this motion.
            for (int i = 0; i < 20; i++) {
                ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123799_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 0,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.5, 1.0);
            }
        }
    }
    
    /**
     * 碰撞后的持续效果
     */
    private void spawnCollisionParticles() {
        // Called only after a collision; it draws particles only where m_5776_() is true.
        if (this.m_9236_().m_5776_()) {
            for (int i = 0; i < 3; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123809_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.m_20186_() + 0.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0, 0.05, 0);
            }
        }
    }
    
    /**
     * 生成跟踪粒子
     */
    private void spawnParticles() {
        if (this.m_9236_().m_5776_()) {
            // 跟踪粒子
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123799_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.m_20186_() + 1.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0, -0.1, 0);
            }
            
            // 轨迹效果
            double radius = targetEntity != null ? 0.8 : 0.5;
            double angle = this.f_19797_ * 0.2;
            for (int i = 0; i < 4; i++) {
                double particleAngle = angle + (i * Math.PI / 2);
                double particleX = this.m_20185_() + Math.cos(particleAngle) * radius;
                double particleY = this.m_20186_() + 0.5;
                double particleZ = this.m_20189_() + Math.sin(particleAngle) * radius;
                
                this.m_9236_().m_7106_(ParticleTypes.f_123799_,
                        particleX, particleY, particleZ, 0, 0.01, 0);
            }
        }
    }
    
    /**
     * 生成闪光粒子
     */
    private void spawnFlashParticles() {
        // Same client-side guard as the other local particle methods.
        if (this.m_9236_().m_5776_()) {
            for (int i = 0; i < 3; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123815_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        this.m_20186_() + 0.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        (this.f_19796_.m_188500_() - 0.5) * 0.05,
                        0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.05);
            }
        }
    }
    
    /**
     * 落地效果
     */
    private void onLanding() {
        // Runs just before m_146870_ in updatePosition, so the burst is sent from the final
        // position.
        if (!this.m_9236_().m_5776_()) {
            // 落地时的粒子效果
            // Sent to the clients, one particle per call, as in onCollision.
            for (int i = 0; i < 15; i++) {
                ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123796_,
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(), 0,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3,
                        0.1,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3, 1.0);
            }
        }
    }
    
    // ===== 必要的Minecraft实体方法 =====
    
    @Override
    protected void m_8097_() {
        // 不需要同步数据
    }
    
    /**
     * Keys that are absent keep current values. boundEntity and relativeOffset are not stored, so
     * a reloaded entity without a target UUID falls without following anything.
     */
    @Override
    protected void m_7378_(CompoundTag compound) {
        // 读取自定义数据
        if (compound.m_128441_("Lifetime")) {
            this.lifetime = compound.m_128451_("Lifetime");
        }
        if (compound.m_128441_("FallSpeed")) {
            this.fallSpeed = compound.m_128457_("FallSpeed");
        }
        if (compound.m_128441_("RotationSpeed")) {
            this.rotationSpeed = compound.m_128457_("RotationSpeed");
        }
        if (compound.m_128441_("CurrentRotation")) {
            this.currentRotation = compound.m_128457_("CurrentRotation");
        }
        if (compound.m_128441_("CollisionDamage")) {
            this.collisionDamage = compound.m_128457_("CollisionDamage");
        }
        if (compound.m_128441_("HasCollided")) {
            this.hasCollided = compound.m_128471_("HasCollided");
        }
        if (compound.m_128441_("TargetUUID")) {
            this.targetUUID = compound.m_128342_("TargetUUID");
        }
        if (compound.m_128441_("OwnerUUID")) {
            this.ownerUUID = compound.m_128342_("OwnerUUID");
        }
    }
    
    /**
     * Key names must match those read in m_7378_.
     */
    @Override
    protected void m_7380_(CompoundTag compound) {
        // 保存自定义数据
        compound.m_128405_("Lifetime", lifetime);
        compound.m_128350_("FallSpeed", fallSpeed);
        compound.m_128350_("RotationSpeed", rotationSpeed);
        compound.m_128350_("CurrentRotation", currentRotation);
        compound.m_128350_("CollisionDamage", collisionDamage);
        compound.m_128379_("HasCollided", hasCollided);
        // Only UUIDs are stored. The entity references stay null after loading until the tick
        // finds them again.
        if (targetUUID != null) {
            compound.m_128362_("TargetUUID", targetUUID);
        }
        if (ownerUUID != null) {
            compound.m_128362_("OwnerUUID", ownerUUID);
        }
    }
    
    /**
     * Uses Forge's NetworkHooks spawn packet rather than the vanilla one.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    
    // ===== GeckoLib动画系统 =====
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 简单的循环动画
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            // The single controller always loops "idle", with no transition time.
            state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        }));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    public double getTick(Object object) {
        // f_19797_ also drives the drift and particle angles, so animation and motion share one
        // clock.
        return this.f_19797_;
    }
    
    // ===== Getter方法 =====
    
    /**
     * 获取是否已碰撞
     */
    public boolean hasCollided() {
        return hasCollided;
    }
    
    /**
     * 获取剩余存活时间
     */
    public int getRemainingLifetime() {
        // Counts down from 200, or from 40 after a collision.
        return lifetime;
    }
    
    /**
     * 获取目标实体
     */
    @Nullable
    public LivingEntity getTargetEntity() {
        return targetEntity;
    }
}
