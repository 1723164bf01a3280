/*
 * Times damage bursts during an XxilianEntity's tx2 animation. startBow2Animation arms it, and
 * each tick call on the server side advances a frame counter, converts it to seconds, and fires
 * detectAndApplyTx2Damage once for each entry in TX2_KEY_TIMES that it comes within 0.1 s of. A
 * burst estimates a projectile point along the look direction and searches a box there joined with
 * a box around the current target. It hits each visible, filtered candidate for 35 with knockback,
 * with a 10-tick cooldown per UUID. Reaching the duration or calling interrupt resets the state
 * and clears the entity's BOW2 flag and animation time.
 */
package net.drabetra.xl.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 专门处理 tx2 动画期间飞向前方的小模型的伤害检测
 */
public class Tx2DamageSystem {
    private final XxilianEntity entity;
    
    // tx2 动画状态
    private boolean bow2AnimationActive = false;
    private int bow2FrameCounter = 0;
    /**
     * Maps a victim's UUID to the owner's f_19797_ value at its last successful hit.
     */
    private final Map<UUID, Integer> tx2DamageCooldowns = new HashMap<>();
    
    // 动画时长相关
    private int animationDuration; // 动画总时长（tick）

    
    // 已触发的时间点集合
    private final Set<Float> triggeredTimes = new HashSet<>();
    
    // 武器攻击系统引用
    private WeightedAttackSystem attackSystem;
    
    // tx2 动画关键时间点
    private static final float[] TX2_KEY_TIMES = {
        1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 7.13f, 9.75f, 10.79f, 12.29f
    };
    
    public Tx2DamageSystem(XxilianEntity entity) {
        this.entity = entity;
    }
    
    /**
     * 启动 tx2 动画
     */
    public void startBow2Animation(int duration) {
        // duration is counted in calls to tick; key times beyond duration / 20 seconds never fire.
        this.bow2AnimationActive = true;
        this.bow2FrameCounter = 0;
        this.animationDuration = duration;
        this.triggeredTimes.clear();
    }
    
    /**
     * 设置武器攻击系统引用
     */
    public void setAttackSystem(WeightedAttackSystem attackSystem) {
        this.attackSystem = attackSystem;
    }
    
    /**
     * 每tick调用 - 处理 tx2 动画和冷却清理
     */
    public void tick() {
        // Where m_5776_() is true, neither the animation nor cooldown cleanup advances.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        
        // 处理 tx2 动画
        handleBow2Animation();
        
        // 清理过期的冷却数据
        cleanupCooldowns();
    }
    
    /**
     * 处理 tx2 动画逻辑
     */
    private void handleBow2Animation() {
        if (!bow2AnimationActive) {
            return;
        }
        
        // Incremented before conversion, so the first call sees 0.05 s.
        bow2FrameCounter++;
        
        // 使用基于时间的攻击时机检测
        float currentTime = bow2FrameCounter / 20.0f;     
        // 检查是否在关键时间点附近（容差±0.1秒）并且未触发过
        for (float targetTime : TX2_KEY_TIMES) {
            // Example: key 1.0 first matches at counter 19 (0.95 s); marking it keeps counters 20
            // and 21 from firing again.
            if (Math.abs(currentTime - targetTime) < 0.1f && !triggeredTimes.contains(targetTime)) {
                detectAndApplyTx2Damage();
                triggeredTimes.add(targetTime); // 标记为已触发
                // At most one key fires per call.
                break; // 只触发一次
            }
        }
        
        // 检查动画是否结束
        if (bow2FrameCounter >= animationDuration) {
            // Example: a duration of 100 (5 s) covers only the first five keys.
            resetBow2State();
        }
    }
    
    /**
     * 检测并应用 tx2 动画期间飞向前方的小模型的伤害
     */
    private void detectAndApplyTx2Damage() {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        // Without a live current target nothing is hit, yet the caller still marks the key as
        // triggered.
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }
        
        // 计算 tx2 飞行物的位置
        float yRotRad = entity.m_146908_() * ((float)Math.PI / 180F);
        float xRotRad = entity.m_146909_() * ((float)Math.PI / 180F);
        
        // Yaw and pitch in degrees are turned into a unit look direction.
        Vec3 lookVec = new Vec3(
                -Math.sin(yRotRad) * Math.cos(xRotRad),
                -Math.sin(xRotRad),
                Math.cos(yRotRad) * Math.cos(xRotRad)
        ).m_82541_();
        
        Vec3 eyePos = entity.m_146892_();
        
        // 计算 tx2 飞行物当前位置（小飞行物向前飞行）
        float progress = Math.min(1.0f, (float)bow2FrameCounter / animationDuration);
        float tx2Distance = 3.0f + progress * 12.0f; // 从3米飞到15米
        Vec3 tx2Position = eyePos.m_82549_(lookVec.m_82490_(tx2Distance));
        
        // 创建检测包围盒
        double detectionRadius = 5.0; // 水平检测半径
        double detectionHeight = 4.0; // 垂直检测高度
        
        // 10 wide on X and Z and 4 high, centred on the estimated projectile point.
        AABB tx2DetectionBox = new AABB(
                tx2Position.f_82479_ - detectionRadius,
                tx2Position.f_82480_ - detectionHeight / 2.0,
                tx2Position.f_82481_ - detectionRadius,
                tx2Position.f_82479_ + detectionRadius,
                tx2Position.f_82480_ + detectionHeight / 2.0,
                tx2Position.f_82481_ + detectionRadius
        );
        
        // 为了确保实体被找到，将包围盒向目标方向扩展
        Vec3 targetPos = target.m_20182_();
        AABB targetDetectionBox = new AABB(
                targetPos.f_82479_ - 2.0,
                targetPos.f_82480_ - 2.0,
                targetPos.f_82481_ - 2.0,
                targetPos.f_82479_ + 2.0,
                targetPos.f_82480_ + 2.0,
                targetPos.f_82481_ + 2.0
        );
        
        // 合并两个包围盒，确保能找到目标
        AABB combinedBox = tx2DetectionBox.m_82367_(targetDetectionBox);
        
        // 在 tx2 飞行物范围内寻找实体
        List<LivingEntity> potentialTargets = serverLevel.m_6443_(
                LivingEntity.class,
                combinedBox,
                candidate -> {
                    // 排除自身、死亡实体和无敌实体
                    if (candidate == entity || !candidate.m_6084_() || candidate.m_20147_()) {
                        // Every candidate past this first check is kept, since the later branches
                        // return true as well.
                        return false;
                    }
                    
                    if (candidate instanceof Player) {
                        return true;
                    }
                    
                    if (candidate.m_6095_() == EntityType.f_20458_) {
                        return true;
                    }
                    
                    return true; 
                }
        );
        
        // 如果在精确位置没有找到目标，但目标确实存在且存活，仍然给目标造成伤害
        if (potentialTargets.isEmpty() && target != null && target.m_6084_()) {
            // Fallback so the current target can still be hit when the joined box finds no one.
            potentialTargets.add(target);
        }
        
        for (LivingEntity currentTarget : potentialTargets) {
            // 检查视线
            if (!entity.m_142582_(currentTarget)) {
                continue;
            }
            
            UUID targetId = currentTarget.m_20148_();
            if (isOnCooldown(targetId)) {
                continue;
            }
            
            // 固定基础伤害
            boolean success = currentTarget.m_6469_(entity.m_269291_().m_269333_(entity), 35.0f);
            if (success) {
                // The cooldown is recorded only on a successful hit, so a blocked hit does not
                // start it.
                tx2DamageCooldowns.put(targetId, entity.f_19797_);
                
                // tx2 击退效果 - 强度0.8
                Vec3 knockbackVec = currentTarget.m_20182_().m_82546_(tx2Position).m_82541_();
                // The push is 0.8 strong, directed away from the projectile position, using only
                // the horizontal parts. Knockback pushes against the direction it is given.
                currentTarget.m_147240_(0.8F, -knockbackVec.f_82479_, -knockbackVec.f_82481_);
                
                // 播放 tx2 伤害音效和粒子
                spawnTx2DamageEffects(tx2Position, currentTarget.m_20182_());
            }
        }
    }
    
    /**
     * 检查目标是否在伤害冷却中
     */
    private boolean isOnCooldown(UUID targetId) {
        Integer lastHitTick = tx2DamageCooldowns.get(targetId);
        if (lastHitTick != null) {
            // Example: a hit at tick 100 blocks further hits through tick 109; tick 110 is
            // allowed.
            return entity.f_19797_ - lastHitTick < 10;
        }
        return false;
    }
    
    /**
     * 清理伤害冷却数据
     */
    private void cleanupCooldowns() {
        int currentTick = entity.f_19797_;
        // Entries older than 20 ticks are dropped; this is well past the 10-tick cooldown, so
        // removal never shortens it.
        tx2DamageCooldowns.entrySet().removeIf(entry -> 
                currentTick - entry.getValue() > 20);
    }
    
    /**
     * 生成 tx2 伤害效果
     */
    private void spawnTx2DamageEffects(Vec3 tx2Pos, Vec3 targetPos) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        // 在 tx2 飞行物位置生成强烈效果
        serverLevel.m_8767_(ParticleTypes.f_123796_,
                tx2Pos.f_82479_, tx2Pos.f_82480_, tx2Pos.f_82481_,
                20, 1.5, 0.5, 1.5, 0.05);
        
        // 在目标位置生成伤害效果
        serverLevel.m_8767_(ParticleTypes.f_123797_,
                targetPos.f_82479_, targetPos.f_82480_ + 1.0, targetPos.f_82481_,
                15, 0.3, 0.5, 0.3, 0.1);
        
        // 播放 tx2 伤害音效
        entity.m_5496_(SoundEvents.f_12313_,
                1.0F, 0.8F + entity.m_217043_().m_188501_() * 0.4F);
    }
    
    /**
     * 重置 tx2 状态
     */
    private void resetBow2State() {
        // Makes interrupt a no-op while inactive, so the entity's flag is not touched then.
        if (!bow2AnimationActive) return;
        
        bow2AnimationActive = false;
        bow2FrameCounter = 0;
        animationDuration = 0;

        triggeredTimes.clear(); // 清空已触发时间点
        
        // 确保重置同步动画时间
        if (entity != null) {
            // Clears the owner's synced BOW2 flag and animation time so they match the stopped
            // state.
            entity.m_20088_().m_135381_(XxilianEntity.BOW2, false);
            entity.resetBow2AnimationTime();
        }
    }
    
    /**
     * 强制中断 tx2 动画
     */
    public void interrupt() {
        resetBow2State();
    }
    
    // Getters
    public boolean isBow2Active() { return bow2AnimationActive; }
    public int getBow2FrameCounter() { return bow2FrameCounter; }
}
