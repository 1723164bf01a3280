/*
 * Deals cone-shaped melee damage for one Mob and limits how often the same target can be hit by
 * the same bone label. performTx2Attack passes fixed damage, range, cone and reach into
 * performBoneAttack. That method collects living entities in a cube around the attack point, then
 * filters them by cooldown, cone angle and straight-line distance before dealing damage. Each
 * successful hit is written to a map keyed by target UUID plus bone name, which isOnCooldown,
 * recordAttack and cleanupCooldowns all share, with ticks read from the attacker's f_19797_
 * counter.
 */
package net.drabetra.xl.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 骨头攻击辅助类 - 为骨头实体提供攻击处理功能
 * 只负责攻击检测与伤害
 */
public class BoneAttackHelper {
    
    // ========== 配置常量 ==========
    
    // 攻击伤害配置
    public static final class DamageConfig {
        public static final float TX2_DAMAGE = 15.0f;    // tx2骨头伤害
    }
    
    // ========== 实体引用 ==========
    
    private final Mob attacker;
    // 键为 "目标UUID_骨头名"，值为上次攻击的tick
    private final Map<String, Integer> attackCooldowns = new HashMap<>();
    
    // ========== 构造函数 ==========
    
    public BoneAttackHelper(Mob attacker) {
        // Cooldowns live in this instance and ticks come from this attacker, so each attacking Mob
        // needs its own helper for per-target limits to hold.
        this.attacker = attacker;
    }
    
    // ========== 攻击执行 ==========
    
    /**
     * 执行tx2骨头攻击（扇形范围）
     */
    public boolean performTx2Attack(Vec3 attackPosition, Vec3 attackDirection) {
        // tx2攻击参数：范围2.0格，角度60度，距离1.5格
        return performBoneAttack(attackPosition, attackDirection, DamageConfig.TX2_DAMAGE, 2.0, 60.0, 1.5, "tx2");
    }
    
    /**
     * 执行骨头攻击的通用方法
     */
    public boolean performBoneAttack(Vec3 attackPosition, Vec3 attackDirection, 
                                   float damage, double attackRange, double attackAngle, 
                                   double attackDistance, String boneName) {
        Level level = attacker.m_9236_();
        // When the level's m_5776_ returns true the method stops here: no damage is dealt and no
        // cooldown is recorded or cleaned.
        if (level.m_5776_()) return false;
        
        boolean hitAnyTarget = false;
        // All cooldown ages are measured against the attacker's own tick counter, so stored values
        // from another entity's clock would not compare correctly.
        int currentTick = attacker.f_19797_;
        
        // 创建检测范围
        AABB attackBox = new AABB(
            attackPosition.f_82479_ - attackRange, attackPosition.f_82480_ - attackRange, attackPosition.f_82481_ - attackRange,
            attackPosition.f_82479_ + attackRange, attackPosition.f_82480_ + attackRange, attackPosition.f_82481_ + attackRange
        );
        
        // The search box is a cube of half-size attackRange; for tx2 that is 4 by 4 by 4 blocks
        // centred on attackPosition. The filter drops the attacker itself, entities for which
        // m_6084_ is false, and entities for which m_20147_ is true.
        List<LivingEntity> entitiesInRange = level.m_6443_(LivingEntity.class, attackBox,
            entity -> entity != attacker && entity.m_6084_() && !entity.m_20147_());
        
        for (LivingEntity target : entitiesInRange) {
            // 检查冷却
            if (isOnCooldown(target, currentTick, boneName)) {
                continue;
            }
            
            // 检查角度
            Vec3 toTarget = target.m_20182_().m_82546_(attackPosition).m_82541_();
            // attackDirection is not normalized here, so the dot product equals the cosine of the
            // angle only when the caller passes a unit vector.
            double dotProduct = toTarget.m_82526_(attackDirection);
            // Converts radians to degrees; for example a dot product of 0.866 gives about 30
            // degrees.
            double angle = Math.acos(dotProduct) * (180 / Math.PI);
            
            // attackAngle is the full width of the cone, so the tx2 value of 60 accepts targets up
            // to 30 degrees either side of attackDirection.
            if (angle <= attackAngle / 2) {
                // 检查距离
                double distance = attackPosition.m_82554_(target.m_20182_());
                // The cube only pre-filters candidates; for tx2 it reaches 2.0 per axis, but only
                // targets within 1.5 blocks in a straight line from attackPosition are hit.
                if (distance <= attackDistance) {
                    // 造成伤害
                    boolean success = target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage);
                    
                    if (success) {
                        hitAnyTarget = true;
                        recordAttack(target, currentTick, boneName);
                        
                        // 简单的击中效果
                        spawnAttackEffects(attackPosition, target.m_20182_(), boneName);
                    }
                }
            }
        }
        
        // 清理过期的冷却记录
        cleanupCooldowns(currentTick);
        
        // True when at least one target accepted damage during this call.
        return hitAnyTarget;
    }
    
    // ========== 冷却管理 ==========
    
    /**
     * 检查目标是否在攻击冷却中
     */
    private boolean isOnCooldown(LivingEntity target, int currentTick, String boneName) {
        UUID targetId = target.m_20148_();
        String key = targetId.toString() + "_" + boneName;
        Integer lastAttackTick = attackCooldowns.get(key);
        
        if (lastAttackTick != null) {
            // Example: a hit recorded at tick 100 blocks ticks 100 through 109, and tick 110 is
            // allowed again.
            return currentTick - lastAttackTick < 10; // 10 tick 冷却
        }
        return false;
    }
    
    /**
     * 记录攻击
     */
    private void recordAttack(LivingEntity target, int currentTick, String boneName) {
        UUID targetId = target.m_20148_();
        String key = targetId.toString() + "_" + boneName;
        attackCooldowns.put(key, currentTick);
    }
    
    /**
     * 清理过期的冷却记录
     */
    private void cleanupCooldowns(int currentTick) {
        // Entries older than 30 ticks are dropped after every attack call; since the cooldown is
        // 10 ticks, each removed entry has already expired. Cleanup runs only inside
        // performBoneAttack.
        attackCooldowns.entrySet().removeIf(entry -> currentTick - entry.getValue() > 30);
    }
    
    // ========== 视觉效果 ==========
    
    /**
     * 生成攻击视觉效果（目前没有具体效果）
     */
    private void spawnAttackEffects(Vec3 attackPos, Vec3 targetPos, String boneName) {
        if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
            // 各种骨头的击打粒子效果可以在这里添加
        }
    }
    
    // ========== 静态方法 - 便于外部调用 ==========
    
    /**
     * 获取tx2骨头的伤害值
     */
    public static float getTx2Damage() {
        return DamageConfig.TX2_DAMAGE;
    }
    
    /**
     * 清理所有冷却记录（用于重置）
     */
    public void clearCooldowns() {
        // After clearing, every target can be hit again at once by every bone label.
        attackCooldowns.clear();
    }
}
