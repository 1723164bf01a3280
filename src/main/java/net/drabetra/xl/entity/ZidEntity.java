/*
 * Runs a homing projectile entity that flies from a shooter, can steer toward a target stored by
 * UUID, and latches onto the first living entity it touches. m_8119_ drives a two-phase state
 * machine. In flight it counts its life, checks range from startPos, steers, moves, tests for a
 * trigger and then clips against blocks. Once triggered it rides above the victim through
 * handleActiveEffect, dealing timed damage and dropping PickupModelEntity instances until
 * effectRemainingTime runs out. shoot must be called to set shooter, startPos and motion; shooter,
 * target and victim are kept as UUIDs that are resolved through the ServerLevel and saved with
 * m_7380_/m_7378_.
 */
package net.drabetra.xl.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ZidEntity extends Entity implements GeoEntity {

    // 攻击者（发射者）
    public LivingEntity shooter;

    /**
     * Number of m_8119_ calls so far, in both phases; saved as LifeTicks, and at MAX_LIFETIME the
     * entity calls m_146870_ even if an attached effect is still counting down.
     */
    @Nullable
    private int lifeTicks = 0;

    // 最大追踪范围
    private final float maxDistance = 32.0F;

    // 生成位置
    private Vec3 startPos;

    // 伤害
    public float baseDamage = 5.0F;

    // 触发半径
    private final float TRIGGER_RADIUS = 1.0F;

    // 触发效果持续时间（tick）
    private final int EFFECT_DURATION = 100;

    // 最大存在时间（tick）
    private final int MAX_LIFETIME = 200;

    // Pickup生成控制
    private int pickupSpawnTimer = 0;
    private final int PICKUP_SPAWN_INTERVAL = 10; // 每10tick生成一个Pickup
    /**
     * Used in handlePickupSpawn as a cap of 100 / 10 = 10 counted pickups, and in
     * handleActiveEffect as the upper bound of the countdown window in which spawning runs.
     */
    private final int MAX_PICKUP_SPAWN_TIME = 100; // 最大生成时间（tick）
    private int pickupSpawnCount = 0; // 记录已生成数量

    // 效果状态
    private boolean hasTriggeredEffect = false;
    /**
     * Live reference to the victim; after loading it can be null while hasTriggeredEffect is true,
     * until affectedEntityUUID resolves again.
     */
    private LivingEntity affectedEntity = null;
    /**
     * Countdown that starts at EFFECT_DURATION in triggerEffect and drops by one per
     * handleActiveEffect call; reaching 0 applies the final hit.
     */
    private int effectRemainingTime = 0;

    // 粒子效果控制
    private int particleTickCounter = 0;
    /**
     * Particles are emitted on every fifth call of handleParticleEffects.
     */
    private final int PARTICLE_INTERVAL = 5;

    // 追踪属性
    private float velocity = 1.6F;
    /**
     * Weight of the desired direction when blending motion; 0.25 keeps 75% of the old motion each
     * step, or 62.5% when close to the target.
     */
    private float homingStrength = 0.25F;

    // GeckoLib缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ===== UUID 存储 =====
    @Nullable
    private UUID shooterUUID;

    /**
     * Set by shoot and cleared by getTargetEntity as soon as the lookup fails or the entity is no
     * longer m_6084_, after which homing stops for good.
     */
    @Nullable
    public UUID targetUUID;

    /**
     * Saved so the victim can be looked up again after loading; set only in triggerEffect.
     */
    @Nullable
    private UUID affectedEntityUUID;

    // 效果相关
    @Nullable
    private MobEffect customEffect = null;
    /**
     * Amplifier passed to the MobEffectInstance created on trigger; saved and restored together
     * with customEffect.
     */
    private int effectAmplifier = 0;

    // 目标缓存（每tick有效）
    @Nullable
    private LivingEntity cachedTarget = null;
    /**
     * Value of f_19797_ at which cachedTarget was resolved; -1 matches no tick, so the first call
     * always does a lookup.
     */
    private int cacheTickStamp = -1;

    @Nullable
    private LivingEntity currentTargetCache = null;
    private int cacheValidForTick = -1;


    public ZidEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.m_20242_(true);
        this.m_20331_(true);
    }

    /**
     * The packet's contents are not read; only the registered ZID type and the world are used, so
     * fields set by shoot start at their defaults on this side.
     */
    public ZidEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(DrabeTraEntities.ZID.get(), world);
    }

    /**
     * Exposes f_19796_, the same source that drives pickup offsets and particle jitter.
     */
    public RandomSource getRandom() {
        return this.f_19796_;
    }

    // ===== 目标管理 =====
    @Nullable
    LivingEntity getTargetEntity() {
        // 缓存目标检查
        int currentTick = this.f_19797_;

        // 如果缓存有效，直接返回
        if (cachedTarget != null && cacheTickStamp == currentTick) {
            // A hit requires the stamp to equal the current f_19797_. m_8119_ and
            // checkRadiusTrigger both call this in one pass, so the second call reuses the first
            // lookup.
            return cachedTarget;
        }

        // 重置缓存
        cachedTarget = null;

        // 快速失败检查
        if (this.m_9236_().m_5776_() || targetUUID == null) {
            // On the m_5776_ side the lookup never runs and targetUUID is kept, so homing and the
            // preferred-target test only act where the level is a ServerLevel.
            return null;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(targetUUID);
            // A missing, non-living or non-m_6084_ result clears targetUUID, so later calls return
            // null at once and the projectile keeps flying straight.
            if (entity instanceof LivingEntity livingEntity && livingEntity.m_6084_()) {
                cachedTarget = livingEntity;
                cacheTickStamp = currentTick;
                return cachedTarget;
            } else {
                // 目标已死或不存在，清除UUID
                targetUUID = null;
            }
        }

        // Also reached when the level is not a ServerLevel.
        return null;
    }

    // ===== 效果设置 =====
    public void setCustomEffect(@Nullable MobEffect effect, int amplifier) {
        // A null effect means only damage is applied; a non-null one is added on trigger for
        // EFFECT_DURATION and taken off again by applyFinalEffect.
        this.customEffect = effect;
        this.effectAmplifier = amplifier;
    }

    // ===== 发射逻辑 =====
    public void shoot(LivingEntity shooter, @Nullable LivingEntity target, float xRot, float yRot, float velocity) {
        // The current position is captured as startPos, so the caller must place the entity before
        // calling this, or the 32-block range is measured from the wrong point.
        this.shooter = shooter;
        this.shooterUUID = shooter.m_20148_();

        // A null target leaves targetUUID null, so no homing happens and only the radius scan in
        // checkRadiusTrigger can trigger.
        this.targetUUID = target != null ? target.m_20148_() : null;

        // Also used by updateTargetTracking as the speed the blended motion aims for.
        this.velocity = velocity;
        this.startPos = this.m_20182_();

        this.m_146926_(xRot);
        this.m_146922_(yRot);

        // Worked example: yRot 0, xRot 0 gives motion (0, 0, 1); yRot 90 gives yawRad -π/2 and
        // motion (-1, 0, 0); xRot -90 gives pitchRad π/2 and motion (0, 1, 0), so negative xRot
        // aims upward.
        float yawRad = (float) Math.toRadians(-yRot);
        float pitchRad = (float) Math.toRadians(-xRot);

        double motX = Math.sin(yawRad) * Math.cos(pitchRad);
        double motY = Math.sin(pitchRad);
        double motZ = Math.cos(yawRad) * Math.cos(pitchRad);

        // The three components form a unit vector, so the resulting speed equals velocity.
        this.m_20256_(new Vec3(motX, motY, motZ).m_82490_(velocity));
    }

    /**
     * Order matters: the lifetime and range checks end the entity before any work; particles run
     * in both phases; the attached phase returns before steering, movement and collision, so those
     * run only in flight.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Because this counts from spawn, a trigger after life tick 100 cannot finish its 100-call
        // countdown; at 200 the entity stops and applyFinalEffect never runs.
        lifeTicks++;

        // 超时检查
        if (lifeTicks >= MAX_LIFETIME) {
            this.m_146870_();
            return;
        }

        // 获取目标实体（使用缓存的方法）
        LivingEntity currentTarget = getTargetEntity();

        // 追踪距离检查
        // Only while flying: once attached, the entity stays on its victim wherever it goes.
        if (!hasTriggeredEffect && startPos != null && this.m_20182_().m_82554_(startPos) >= maxDistance) {
            // Straight-line distance from startPos; when shoot was never called startPos is null
            // and this check is skipped.
            this.m_146870_();
            return;
        }

        // 减少客户端粒子效果的计算
        handleParticleEffects();

        // 状态机
        // A victim not yet loaded when this entity was read is looked up again here.
        if (hasTriggeredEffect && affectedEntity == null && getEntityByUUID(affectedEntityUUID) instanceof LivingEntity victim) {
            affectedEntity = victim;
        }
        // Once attached and resolved, the entity only follows the victim; a flagged entity whose
        // victim is still unresolved falls through to movement but checkRadiusTrigger returns at
        // once.
        if (hasTriggeredEffect && affectedEntity != null) {
            handleActiveEffect();
            return;
        }

        // 追踪目标（使用缓存的目标）
        if (currentTarget != null && currentTarget.m_6084_()) {
            // Steering runs before the move so the blended motion is used in this same step.
            updateTargetTracking(currentTarget);
        }

        // 移动和碰撞检测
        this.m_6034_(
                this.m_20185_() + this.m_20184_().f_82479_,
                this.m_20186_() + this.m_20184_().f_82480_,
                this.m_20189_() + this.m_20184_().f_82481_
        );

        // Triggering is tested after moving, against the new position.
        checkRadiusTrigger();
        // Runs even on the pass where triggerEffect just attached the entity, using the position
        // and motion that triggerEffect set.
        checkCollision();
    }

    private void updateTargetTracking(LivingEntity currentTarget) {
        if (currentTarget == null) {
            return;
        }

        // Aims at a point 0.6 × m_20206_ above the target's position, not at its feet.
        Vec3 targetPos = currentTarget.m_20182_()
                .m_82520_(0, currentTarget.m_20206_() * 0.6, 0);
        Vec3 currentPos = this.m_20182_();
        Vec3 toTarget = targetPos.m_82546_(currentPos);

        double distanceToTarget = toTarget.m_82553_();

        float dynamicHoming = homingStrength;
        // Within 5 blocks the weight rises from 0.25 to 0.375 to tighten the final approach.
        if (distanceToTarget < 5.0) {
            dynamicHoming *= 1.5f;
        }

        Vec3 currentMotion = this.m_20184_();
        Vec3 desiredDirection = toTarget.m_82541_();

        // Worked example with velocity 1.6 and weight 0.25: motion (0, 0, 1.6) toward direction
        // (1, 0, 0) becomes (0, 0, 1.2) + (0.4, 0, 0) = (0.4, 0, 1.2), length about 1.26.
        Vec3 newMotion = currentMotion.m_82490_(1 - dynamicHoming)
                .m_82549_(desiredDirection.m_82490_(velocity * dynamicHoming));

        // Floor at 70% of velocity: reversing from (0, 0, -1.6) toward (0, 0, 1) gives (0, 0,
        // -0.8), length 0.8 < 1.12, so motion is replaced by direction × 1.12 and the projectile
        // never stalls.
        if (newMotion.m_82553_() < velocity * 0.7) {
            newMotion = desiredDirection.m_82490_(velocity * 0.7);
        }

        this.m_20256_(newMotion);

        // Rotation follows the new motion using the same convention as shoot: motion (0, 0, 1)
        // gives atan2(1, 0) = 90° and yaw 90 - 90 = 0, and upward motion gives negative pitch.
        double horizontalDistance = Math.sqrt(newMotion.f_82479_ * newMotion.f_82479_ +
                newMotion.f_82481_ * newMotion.f_82481_);
        this.m_146922_((float) (Math.atan2(newMotion.f_82481_, newMotion.f_82479_) *
                (180 / Math.PI)) - 90.0F);
        this.m_146926_((float) (-Math.atan2(newMotion.f_82480_, horizontalDistance) *
                (180 / Math.PI)));
    }

    // ===== 触发判定 =====
    private void checkRadiusTrigger() {
        // Guards against a second trigger, both after attaching and while a loaded victim is still
        // unresolved.
        if (hasTriggeredEffect) return;

        // 获取目标实体
        LivingEntity currentTarget = getTargetEntity();

        // 首选目标触发
        if (currentTarget != null && currentTarget.m_6084_()) {
            // The preferred target gets a generous 0.8 inflation on this entity's box; other
            // entities get only 0.3 below.
            AABB expandedMyBox = this.m_20191_().m_82400_(0.8);
            AABB targetBox = currentTarget.m_20191_();

            if (expandedMyBox.m_82381_(targetBox)) {
                triggerEffect(currentTarget);
                return;
            }
        }

        // 半径二次触发
        double detectRadius = 2.2;
        // A cube of half-size 2.2 around the entity; candidates inside it still need the closer
        // test on the next lines.
        AABB detectionBox = new AABB(
                this.m_20185_() - detectRadius,
                this.m_20186_() - detectRadius,
                this.m_20189_() - detectRadius,
                this.m_20185_() + detectRadius,
                this.m_20186_() + detectRadius,
                this.m_20189_() + detectRadius
        );

        // Any living entity counts, not only the target; the shooter is skipped by reference, so a
        // null shooter excludes no one, and the first match in list order wins.
        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, detectionBox)) {
            if (entity != shooter && entity.m_6084_()) {
                double distance = this.m_20182_().m_82554_(entity.m_20182_());
                // Triggers on a centre distance of at most 1.2, or on an overlap of this entity's
                // box inflated by 0.3.
                if (distance <= 1.2 || this.m_20191_().m_82400_(0.3).m_82381_(entity.m_20191_())) {
                    triggerEffect(entity);
                    return;
                }
            }
        }
    }

    /**
     * State is set before anything else so that checkRadiusTrigger and m_8119_ treat the entity as
     * attached from now on.
     */
    private void triggerEffect(LivingEntity entity) {
        hasTriggeredEffect = true;
        affectedEntity = entity;
        // Stored so that m_7380_ can save the victim and m_7378_ or m_8119_ can find it again.
        affectedEntityUUID = entity.m_20148_();
        effectRemainingTime = EFFECT_DURATION;
        pickupSpawnTimer = 0;
        pickupSpawnCount = 0;

        // Flight motion is replaced with Vec3.f_82478_ before the entity is pinned to the victim.
        this.m_20256_(Vec3.f_82478_);

        // Perches 0.5 above the top of the victim's m_20206_; handleActiveEffect repeats this each
        // call to follow it.
        Vec3 attachPos = entity.m_20182_().m_82520_(0, entity.m_20206_() + 0.5, 0);
        this.m_6034_(attachPos.f_82479_, attachPos.f_82480_, attachPos.f_82481_);

        // The initial damage comes before the first pickup, which counts toward the ten-pickup
        // cap.
        applyInitialEffect(entity);
        spawnAttackPickup(entity);
    }

    private void spawnAttackPickup(LivingEntity target) {
        // Only on the server side and only for a victim that is still m_6084_; otherwise nothing
        // spawns and the count is unchanged.
        if (this.m_9236_().m_5776_() || target == null || !target.m_6084_()) return;

        PickupModelEntity pickup = new PickupModelEntity(
                DrabeTraEntities.PICKUP_MODEL.get(),
                this.m_9236_()
        );

        // Each offset lies in [-1.5, 1.5), so pickups appear within a 3 × 3 square centred on the
        // victim, 20 blocks above it.
        double randomOffsetX = (this.f_19796_.m_188500_() - 0.5) * 3.0;
        double randomOffsetZ = (this.f_19796_.m_188500_() - 0.5) * 3.0;

        double spawnX = target.m_20185_() + randomOffsetX;
        double spawnY = target.m_20186_() + 20.0;
        double spawnZ = target.m_20189_() + randomOffsetZ;

        // m_6034_ runs after initAboveTarget, so the randomized point is the last position set
        // here.
        pickup.initAboveTarget(target, shooter);
        pickup.m_6034_(spawnX, spawnY, spawnZ);

        pickup.setCollisionDamage(10.0f);
        // Rotation speed is drawn from [3, 7).
        pickup.setRotationSpeed(3.0f + this.f_19796_.m_188501_() * 4.0f);

        this.m_9236_().m_7967_(pickup);

        // Counted on every server-side spawn, including the one from triggerEffect and the 30%
        // bonus ones.
        pickupSpawnCount++;
    }

    private void applyInitialEffect(LivingEntity entity) {
        if (!this.m_9236_().m_5776_()) {
            // The damage source is built from this entity and the shooter, so a null shooter is
            // passed through unchanged; the default baseDamage gives 5.
            entity.m_6469_(this.m_269291_().m_269104_(this, shooter), baseDamage);

            if (customEffect != null) {
                // The effect lasts EFFECT_DURATION, the same length as the attach countdown.
                entity.m_7292_(new MobEffectInstance(customEffect, EFFECT_DURATION, effectAmplifier));
            }
        }
    }

    private void handleActiveEffect() {
        // If the victim stops being m_6084_, the entity calls m_146870_ right away, with no final
        // damage and no effect removal.
        if (affectedEntity.m_6084_()) {
            Vec3 attachPos = affectedEntity.m_20182_()
                    .m_82520_(0, affectedEntity.m_20206_() + 0.5, 0);
            this.m_6034_(attachPos.f_82479_, attachPos.f_82480_, attachPos.f_82481_);

            // The countdown is checked before it drops, so hits land at 80, 60, 40 and 20: four
            // hits of 2.5 with the default baseDamage. 100 is excluded and 0 is never seen here.
            if (effectRemainingTime % 20 == 0 && effectRemainingTime < EFFECT_DURATION) {
                applyTickEffect();
            }

            // Spawning runs while the countdown is 99 down to 1, so the call that still holds 100,
            // right after the trigger, is skipped.
            if (effectRemainingTime > 0 && effectRemainingTime < MAX_PICKUP_SPAWN_TIME) {
                handlePickupSpawn();
            }

            // The 100th call after the trigger brings the countdown to 0, which applies the final
            // hit and ends the entity.
            effectRemainingTime--;
            if (effectRemainingTime <= 0) {
                applyFinalEffect();
                this.m_146870_();
            }
        } else {
            this.m_146870_();
        }
    }

    private void handlePickupSpawn() {
        // Worked example: the count is 1 after the trigger, and the timer fires at countdown 90,
        // 80, … 10, which gives nine rounds. With no bonus spawns the count reaches 10; a bonus at
        // count 9 reaches 11. Once count × 10 is no longer below 100, the timer freezes and
        // spawning stops.
        if (pickupSpawnCount * PICKUP_SPAWN_INTERVAL < MAX_PICKUP_SPAWN_TIME) {
            pickupSpawnTimer++;

            if (pickupSpawnTimer >= PICKUP_SPAWN_INTERVAL) {
                pickupSpawnTimer = 0;
                spawnAttackPickup(affectedEntity);

                // A 30% chance of a second pickup in the same round.
                if (this.f_19796_.m_188501_() < 0.3f) {
                    spawnAttackPickup(affectedEntity);
                }
            }
        }
    }

    private void applyTickEffect() {
        // Half of baseDamage per pulse, dealt only on the server side.
        if (!this.m_9236_().m_5776_() && affectedEntity != null) {
            affectedEntity.m_6469_(this.m_269291_().m_269104_(this, shooter), baseDamage * 0.5f);
        }
    }

    private void applyFinalEffect() {
        if (!this.m_9236_().m_5776_() && affectedEntity != null) {
            // Double baseDamage, 10 by default, as the closing hit.
            affectedEntity.m_6469_(this.m_269291_().m_269104_(this, shooter), baseDamage * 2.0f);

            if (customEffect != null) {
                // Removes the effect even if it was applied by some other source.
                affectedEntity.m_21195_(customEffect);
            }

            // Prints the pickup total to standard output when the effect ends.
            System.out.println("【ZidEntity】效果结束，总共生成了" + pickupSpawnCount + "个Pickup");
        }
    }

    // ===== 粒子效果 =====
    private void handleParticleEffects() {
        // The counter advances on both sides so the five-call rhythm holds, but only the m_5776_
        // side goes on to emit particles.
        particleTickCounter++;

        if (particleTickCounter >= PARTICLE_INTERVAL) {
            particleTickCounter = 0;

            if (!this.m_9236_().m_5776_()) return;

            // The attached phase shows the beams over the victim; the flying phase shows the
            // falling streaks around the entity.
            if (hasTriggeredEffect && affectedEntity != null) {
                spawnEntityOrbitParticles();
            } else {
                spawnFallingParticles();
            }
        }
    }

    private void spawnFallingParticles() {
        // Guard repeated here so the method emits nothing when called directly on the server side.
        if (!this.m_9236_().m_5776_()) return;

        // Slow time value from m_46467_ that drives the beam sway, the same on every entity in the
        // level.
        double time = this.m_9236_().m_46467_() * 0.05;

        // 初始坠落粒子
        for (int i = 0; i < 2; i++) {
            // Left cluster: x offset in (-2.5, -1.5], y in [2, 5), drifting down and slightly
            // toward +x; the loop at 468 mirrors it with an opposite drift.
            double offsetX = -1.5 - this.f_19796_.m_188500_() * 1.0;
            double offsetY = 2.0 + this.f_19796_.m_188500_() * 3.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.0;

            double particleX = this.m_20185_() + offsetX;
            double particleY = this.m_20186_() + offsetY;
            double particleZ = this.m_20189_() + offsetZ;

            double speedY = -0.1 - this.f_19796_.m_188500_() * 0.2;
            double speedX = 0.02 + (this.f_19796_.m_188500_() - 0.5) * 0.05;
            double speedZ = (this.f_19796_.m_188500_() - 0.5) * 0.05;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123796_,
                    particleX, particleY, particleZ,
                    speedX, speedY, speedZ
            );
        }

        for (int i = 0; i < 2; i++) {
            double offsetX = 1.5 + this.f_19796_.m_188500_() * 1.0;
            double offsetY = 2.0 + this.f_19796_.m_188500_() * 3.0;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 1.0;

            double particleX = this.m_20185_() + offsetX;
            double particleY = this.m_20186_() + offsetY;
            double particleZ = this.m_20189_() + offsetZ;

            double speedY = -0.1 - this.f_19796_.m_188500_() * 0.2;
            double speedX = -0.02 + (this.f_19796_.m_188500_() - 0.5) * 0.05;
            double speedZ = (this.f_19796_.m_188500_() - 0.5) * 0.05;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123796_,
                    particleX, particleY, particleZ,
                    speedX, speedY, speedZ
            );
        }

        // Two swaying beams, one on each side at x ± 1.5.
        spawnEndRodBeamEffect(time, -1.5);
        spawnEndRodBeamEffect(time, 1.5);
    }

    private void spawnEndRodBeamEffect(double time, double sideOffset) {
        // Each beam runs downward from 4–6 above the entity to 1–2 above it.
        double beamStartY = 4.0 + this.f_19796_.m_188500_() * 2.0;
        double beamEndY = 1.0 + this.f_19796_.m_188500_() * 1.0;

        double centerX = this.m_20185_() + sideOffset;
        double centerZ = this.m_20189_() + ((this.f_19796_.m_188500_() - 0.5) * 0.5);

        // Sway is computed once per beam, so every segment shifts together and the beam bends as a
        // whole.
        double swayX = Math.sin(time) * 0.03;
        double swayZ = Math.cos(time * 0.7) * 0.03;

        int beamSegments = 10;

        // Inclusive bound gives 11 points from start to end.
        for (int i = 0; i <= beamSegments; i++) {
            double segmentRatio = (double) i / beamSegments;
            double currentY = beamStartY - (beamStartY - beamEndY) * segmentRatio;

            double segmentOffsetX = (this.f_19796_.m_188500_() - 0.5) * 0.05;
            double segmentOffsetZ = (this.f_19796_.m_188500_() - 0.5) * 0.05;

            double segX = centerX + swayX + segmentOffsetX;
            double segY = this.m_20186_() + currentY;
            double segZ = centerZ + swayZ + segmentOffsetZ;

            double segSpeedY = -0.006 - this.f_19796_.m_188500_() * 0.009;
            // The random term spans [-0.0005, 0.0095), so the sideways drift leans toward +x and
            // +z.
            double segSpeedX = (swayX * 0.005) + ((this.f_19796_.m_188500_() - 0.05) * 0.01);
            double segSpeedZ = (swayZ * 0.005) + ((this.f_19796_.m_188500_() - 0.05) * 0.01);

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123799_,
                    segX, segY, segZ,
                    segSpeedX, segSpeedY, segSpeedZ
            );

            // Brighter points at segments 0, 3, 6 and 9, shifted 0.1 toward the entity's x centre
            // line and moving at half speed.
            if (i % 3 == 0) {
                double glowOffset = sideOffset > 0 ? -0.1 : 0.1;
                double glowX = segX + glowOffset;
                double glowZ = segZ + glowOffset;

                this.m_9236_().m_7106_(
                        ParticleTypes.f_123799_,
                        glowX, segY, glowZ,
                        segSpeedX * 0.5, segSpeedY * 0.5, segSpeedZ * 0.5
                );
            }
        }
    }

    private void spawnEntityOrbitParticles() {
        // Client-side only, and only while a victim reference is held.
        if (!this.m_9236_().m_5776_() || affectedEntity == null) return;

        LivingEntity target = affectedEntity;
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.9; // 头部位置
        double centerZ = target.m_20189_();

        double time = this.m_9236_().m_46467_() * 0.05;

        // ===== 左上角端点发射的光束 =====
        double topOffsetX = 10.5; // 水平偏移距离
        // Beam origins sit 10.5 to either side, 15 above the head point and 5.25 toward -z.
        double topHeight = 15.0; // 高度
        // With an inclusive loop each beam has 21 points.
        int particlesPerBeam = 20;

        // X形交叉的两条光束
        double beam1StartX = centerX - topOffsetX;
        double beam1StartY = centerY + topHeight;
        double beam1StartZ = centerZ - (topOffsetX * 0.5);
        // The two beams end 0.3 either side of the centre, so they stop 0.6 apart rather than
        // meeting exactly.
        double beam1EndX = centerX - 0.3;
        double beam1EndY = centerY + (target.m_20206_() * 0.1);
        double beam1EndZ = centerZ - 0.15;

        // 光束1：从左上角射向目标
        for (int i = 0; i <= particlesPerBeam; i++) {
            double ratio = (double) i / particlesPerBeam;

            double posX = beam1StartX + (beam1EndX - beam1StartX) * ratio;
            double posY = beam1StartY + (beam1EndY - beam1StartY) * ratio;
            double posZ = beam1StartZ + (beam1EndZ - beam1StartZ) * ratio;

            // 添加轻微波动
            double wave = Math.sin(time * 2.0 + ratio * Math.PI) * 0.08;
            posX += wave;
            posZ += wave * 0.5;

            // 速度向量（从左上到右下）
            double speedX = (beam1EndX - beam1StartX) * 0.003;
            double speedY = (beam1EndY - beam1StartY) * 0.003;
            double speedZ = (beam1EndZ - beam1StartZ) * 0.003;

            speedX += (this.f_19796_.m_188500_() - 0.5) * 0.02;
            speedY += (this.f_19796_.m_188500_() - 0.5) * 0.02;
            speedZ += (this.f_19796_.m_188500_() - 0.5) * 0.02;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123799_,
                    posX, posY, posZ,
                    speedX, speedY, speedZ
            );
        }

        // 光束2：从右上角射向目标（与光束1交叉）
        double beam2StartX = centerX + topOffsetX;
        double beam2StartY = centerY + topHeight;
        double beam2StartZ = centerZ - (topOffsetX * 0.5);
        double beam2EndX = centerX + 0.3;
        double beam2EndY = centerY + (target.m_20206_() * 0.1);
        double beam2EndZ = centerZ - 0.15;

        for (int i = 0; i <= particlesPerBeam; i++) {
            double ratio = (double) i / particlesPerBeam;

            double posX = beam2StartX + (beam2EndX - beam2StartX) * ratio;
            double posY = beam2StartY + (beam2EndY - beam2StartY) * ratio;
            double posZ = beam2StartZ + (beam2EndZ - beam2StartZ) * ratio;

            // 添加轻微波动（相位错开）
            double wave = Math.cos(time * 2.0 + ratio * Math.PI) * 0.08;
            posX += wave;
            posZ -= wave * 0.5;

            // 速度向量（从右上到左下）
            double speedX = (beam2EndX - beam2StartX) * 0.008;
            double speedY = (beam2EndY - beam2StartY) * 0.008;
            double speedZ = (beam2EndZ - beam2StartZ) * 0.008;

            speedX += (this.f_19796_.m_188500_() - 0.5) * 0.02;
            speedY += (this.f_19796_.m_188500_() - 0.5) * 0.02;
            speedZ += (this.f_19796_.m_188500_() - 0.5) * 0.02;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123799_,
                    posX, posY, posZ,
                    speedX, speedY, speedZ
            );
        }

        // ===== 光束交汇点效果 =====
        for (int i = 0; i < 5; i++) {
            // Five particles in a 0.3 cube near the meeting point; velocity is 5% of each offset,
            // so they spread outward from the centre.
            double baseX = centerX;
            double baseY = centerY + target.m_20206_() * 0.15;
            double baseZ = centerZ;

            double offsetX = (this.f_19796_.m_188500_() - 0.5) * 0.3;
            double offsetY = (this.f_19796_.m_188500_() - 0.5) * 0.3;
            double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 0.3;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123810_,
                    baseX + offsetX, baseY + offsetY, baseZ + offsetZ,
                    offsetX * 0.05, offsetY * 0.05, offsetZ * 0.05
            );
        }

        // ===== 顶部端点效果 =====
        double topCenterY = centerY + topHeight + 2.0;
        // Three rising particles above each of the two beam origins, 2 higher than where the beams
        // start.
        for (int i = 0; i < 3; i++) {
            this.m_9236_().m_7106_(
                    ParticleTypes.f_123796_,
                    centerX - topOffsetX + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    topCenterY + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    centerZ - (topOffsetX * 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    0, 0.02, 0
            );

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123796_,
                    centerX + topOffsetX + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    topCenterY + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    centerZ - (topOffsetX * 0.5) + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    0, 0.02, 0
            );
        }
    }

    // ===== 碰撞检测 =====
    private void checkCollision() {
        Vec3 currentPos = this.m_20182_();
        // The previous position is rebuilt by subtracting the motion that m_8119_ just added, so
        // the clip covers exactly this step's travel.
        Vec3 prevPos = currentPos.m_82546_(this.m_20184_());

        HitResult hitResult = this.m_9236_().m_45547_(new ClipContext(
                prevPos,
                currentPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));

        // Only a block hit ends the entity here; fluids are ignored by Fluid.NONE, and entities
        // are handled by checkRadiusTrigger.
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            this.m_146870_();
        }
    }

    // ===== 数据存储 =====
    @Override
    protected void m_8097_() {

    }

    /**
     * Each key is read only if present, so a missing key keeps the field default. startPos,
     * velocity and baseDamage are not saved, so after loading the range check is skipped and speed
     * and damage return to their defaults.
     */
    @Override
    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128441_("ShooterUUID")) {
            this.shooterUUID = compound.m_128342_("ShooterUUID");
        }
        if (compound.m_128441_("TargetUUID")) {
            this.targetUUID = compound.m_128342_("TargetUUID");
        }
        if (compound.m_128441_("AffectedEntityUUID")) {
            this.affectedEntityUUID = compound.m_128342_("AffectedEntityUUID");
        }
        if (compound.m_128441_("HasTriggeredEffect")) {
            this.hasTriggeredEffect = compound.m_128471_("HasTriggeredEffect");
        }
        if (compound.m_128441_("EffectRemainingTime")) {
            this.effectRemainingTime = compound.m_128451_("EffectRemainingTime");
        }
        if (compound.m_128441_("LifeTicks")) {
            this.lifeTicks = compound.m_128451_("LifeTicks");
        }
        if (compound.m_128441_("PickupSpawnTimer")) {
            this.pickupSpawnTimer = compound.m_128451_("PickupSpawnTimer");
        }
        if (compound.m_128441_("PickupSpawnCount")) {
            this.pickupSpawnCount = compound.m_128451_("PickupSpawnCount");
        }
        if (compound.m_128441_("CustomEffect")) {
            String effectId = compound.m_128461_("CustomEffect");
            // An empty id is skipped and customEffect stays null.
            if (!effectId.isEmpty()) {
                this.customEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
            }
        }
        if (compound.m_128441_("EffectAmplifier")) {
            this.effectAmplifier = compound.m_128451_("EffectAmplifier");
        }

        if (!this.m_9236_().m_5776_()) {
            if (this.shooterUUID != null) {
                Entity entity = getEntityByUUID(this.shooterUUID);
                if (entity instanceof LivingEntity) {
                    this.shooter = (LivingEntity) entity;
                }
            }

            // If the victim is not found at load time, affectedEntity stays null while
            // hasTriggeredEffect is true, until m_8119_ finds it and the effect resumes. Until
            // then the entity flies on without triggering again.
            if (this.affectedEntityUUID != null) {
                // The victim is looked up only on the server side; the same lookup is retried in
                // m_8119_.
                Entity entity = getEntityByUUID(this.affectedEntityUUID);
                if (entity instanceof LivingEntity) {
                    this.affectedEntity = (LivingEntity) entity;
                }
            }
        }
    }

    /**
     * Keys mirror those read in m_7378_; UUIDs and the effect id are written only when set, so the
     * reader leaves them null.
     */
    @Override
    protected void m_7380_(CompoundTag compound) {
        if (this.shooterUUID != null) {
            compound.m_128362_("ShooterUUID", this.shooterUUID);
        }
        if (this.targetUUID != null) {
            compound.m_128362_("TargetUUID", this.targetUUID);
        }
        if (this.affectedEntityUUID != null) {
            compound.m_128362_("AffectedEntityUUID", this.affectedEntityUUID);
        }
        compound.m_128379_("HasTriggeredEffect", this.hasTriggeredEffect);
        compound.m_128405_("EffectRemainingTime", this.effectRemainingTime);
        compound.m_128405_("LifeTicks", this.lifeTicks);
        compound.m_128405_("PickupSpawnTimer", this.pickupSpawnTimer);
        compound.m_128405_("PickupSpawnCount", this.pickupSpawnCount);

        if (this.customEffect != null) {
            compound.m_128359_("CustomEffect", ForgeRegistries.MOB_EFFECTS.getKey(this.customEffect).toString());
        }
        compound.m_128405_("EffectAmplifier", this.effectAmplifier);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, which the client side builds into an entity through the
        // PlayMessages constructor.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ===== GeckoLib 动画 =====
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller whose handler always returns CONTINUE without choosing an animation.
        controllers.add(new AnimationController<>(this, "controller", 0,
                state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object object) {
        return 0.0;
    }

    // ===== 工具方法 =====
    @Nullable
    private Entity getEntityByUUID(@Nullable UUID uuid) {
        // Returns null without a uuid, without a level or on the m_5776_ side; otherwise it casts
        // to ServerLevel, so a level with m_5776_ false is expected to be one.
        if (uuid == null || this.m_9236_() == null || this.m_9236_().m_5776_()) {
            return null;
        }
        return ((ServerLevel) this.m_9236_()).m_8791_(uuid);
    }

    // ===== 公共方法 =====
    public boolean isTracking() {
        // Reports false once triggered; the call also refreshes the target cache and can clear
        // targetUUID if the target is gone.
        return getTargetEntity() != null && !hasTriggeredEffect;
    }

    public boolean hasTriggeredEffect() {
        return hasTriggeredEffect;
    }

    public int getRemainingEffectTime() {
        return effectRemainingTime;
    }

    @Nullable
    public LivingEntity getAffectedEntity() {
        // Can be null before a trigger, and after loading until the victim is found again.
        return affectedEntity;
    }
}
