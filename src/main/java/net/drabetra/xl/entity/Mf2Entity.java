/*
 * A gravity-free, invulnerable entity that never moves and turns about its vertical axis while a
 * looping GeckoLib animation plays, removing itself after lifetime ticks. The yaw is advanced only
 * where m_5776_ is false, wrapped into the range 0 to 360, and written to the synced
 * DATA_ROTATION_YAW entry that getEntityRotationYaw reads. onAddedToWorld seeds the angle at
 * random, and the velocity setter overrides replace any input with f_82478_, so the entity stays
 * in place.
 */
package net.drabetra.xl.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PlayMessages;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * MF2 Entity - 一个在原地旋转、不移动的实体
 * 类似于 CWGJ Entity 的设计，但始终在原地旋转
 */
public class Mf2Entity extends ThrowableProjectile implements GeoEntity {
    /**
     * GeckoLib reads animation state through this cache, which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 生命时间
    private int lifetime = 20000;
    
    // 同步旋转数据
    private static final EntityDataAccessor<Float> DATA_ROTATION_YAW =
            SynchedEntityData.m_135353_(Mf2Entity.class, EntityDataSerializers.f_135029_);
    
    // 旋转相关字段
    private float serverRotationYaw = 0.0f;
    /**
     * Degrees added per tick; at 0.2 a full turn takes 1800 ticks.
     */
    private float rotationSpeedYaw = 0.2f; // 默认旋转速度
    
    // ========== 构造函数 ==========
    
    public Mf2Entity(EntityType<? extends ThrowableProjectile> type, Level level) {
        // Both main constructors set the same two flags, and onAddedToWorld sets them again.
        super(type, level);
        this.m_20242_(true);
        this.m_20331_(true);
    }
    
    public Mf2Entity(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
        this.m_20242_(true);
        this.m_20331_(true);
    }
    
    public Mf2Entity(PlayMessages.SpawnEntity packet, Level world) {
        // The packet contents are not read; the entity is rebuilt from the registered MF2 type and
        // the given level.
        this(DrabeTraEntities.MF2.get(), world);
    }
    
    // ========== 数据初始化 ==========
    
    @Override
    protected void m_8097_() {
        // 初始化旋转数据
        this.f_19804_.m_135372_(DATA_ROTATION_YAW, 0.0f);
    }
    
    /**
     * 静态方法用于创建 Mf2 Entity 在指定位置
     */
    public static Mf2Entity spawnRotatingEntity(Level level, double x, double y, double z) {
        Mf2Entity entity = new Mf2Entity(DrabeTraEntities.MF2.get(), level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }
    
    // 重载方法支持自定义旋转速度
    public static Mf2Entity spawnRotatingEntityWithSpeed(Level level, double x, double y, double z, float rotationSpeed) {
        Mf2Entity entity = new Mf2Entity(DrabeTraEntities.MF2.get(), level);
        entity.m_6034_(x, y, z);
        // The speed is set before m_7967_ adds the entity, so it applies from the first tick.
        entity.setRotationSpeed(rotationSpeed);
        level.m_7967_(entity);
        return entity;
    }
    
    // ========== Tick逻辑 ==========
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            updateEntityRotation();
        }
        // Velocity is cleared every tick after the parent tick runs, so the entity does not drift.
        this.m_20256_(Vec3.f_82478_);
        
        // 检查生命周期
        if (this.f_19797_ > lifetime) {
            // The check is strictly greater, so a lifetime of 20000 removes the entity on tick
            // 20001.
            createDespawnEffect();
            m_146870_();
        }
    }
    
    /**
     * 更新实体旋转逻辑 - 在服务器端执行
     */
    private void updateEntityRotation() {
        // 更新旋转角度 - 只在服务器端更新，然后同步到客户端
        serverRotationYaw += rotationSpeedYaw;
        
        // 保持角度在合理范围内（0-360度）
        while (serverRotationYaw >= 360.0f) {
            // Both loops keep the angle in range for any speed sign: 359.9 plus 0.2 gives 0.1, and
            // 0.1 minus 0.2 gives 359.9.
            serverRotationYaw -= 360.0f;
        }
        while (serverRotationYaw < 0.0f) {
            serverRotationYaw += 360.0f;
        }
        
        // 将数据同步到客户端
        this.f_19804_.m_135381_(DATA_ROTATION_YAW, serverRotationYaw);
        
    }

    /**
     * 获取实体当前的旋转角度
     * 客户端使用这个方法获取要渲染的角度
     */
    public float getEntityRotationYaw() {
        // 从同步数据中获取旋转角度
        return this.f_19804_.m_135370_(DATA_ROTATION_YAW);
    }

    /**
     * 创建消失效果
     */
    private void createDespawnEffect() {
        // Particles are spawned only when m_5776_ returns true, with 15 passes and a fixed upward
        // speed of 0.1.
        if (this.m_9236_().m_5776_()) {
            Vec3 pos = this.m_20182_();
            // 创建魔法消失粒子
            for (int i = 0; i < 15; i++) {
                this.m_9236_().m_7106_(
                    ParticleTypes.f_123808_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    (Math.random() - 0.5) * 0.2,
                    0.1,
                    (Math.random() - 0.5) * 0.2
                );
            }
        }
    }
    
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        this.m_20242_(true);
        this.m_20331_(true);
        this.m_20256_(Vec3.f_82478_);
        // 将旋转初始化为随机角度
        this.serverRotationYaw = this.f_19796_.m_188501_() * 360.0f;
        // The random starting angle is written to synced data only where m_5776_ is false, so
        // clients take the value that side chose.
        if (!this.m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_ROTATION_YAW, this.serverRotationYaw);
        }
    }
    
    // ========== 公共方法 ==========
    
    /**
     * 设置实体的旋转速度
     */
    public void setRotationSpeed(float rotationSpeed) {
        // Any float is accepted; a negative speed turns the other way, and updateEntityRotation
        // handles wrapping.
        this.rotationSpeedYaw = rotationSpeed;
    }
    
    /**
     * 获取实体的当前旋转速度
     */
    public float getRotationSpeed() {
        return this.rotationSpeedYaw;
    }

    // ========== GeckoLib动画控制 ==========
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 简单的idle动画
        controllers.add(new AnimationController<>(this, "idleController", 0, this::idleAnimController));
    }

    private PlayState idleAnimController(AnimationState<Mf2Entity> event) {
        // Always loops the "fz" animation and never stops.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("fz"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * 重写移动方法，确保实体不移动
     */
    @Override
    public void m_6001_(double x, double y, double z) {
        // 确保没有任何移动
        super.m_6001_(0, 0, 0);
    }

    /**
     * Every velocity set through this method becomes f_82478_, whatever vector is passed.
     */
    @Override
    public void m_20256_(Vec3 deltaMovement) {
        // 确保没有任何移动
        super.m_20256_(Vec3.f_82478_);
    }

    /**
     * Left empty so the parent's rotation update does not run.
     */
    @Override
    protected void m_37283_() {
        // 不根据运动方向更新朝向
    }
}
