/*
 * Runs the attack cycle of one XxilianEntity. Each tick it moves a small state machine through
 * IDLE, PLAYING_ANIM and COOLDOWN, and it picks the next attack by a weighted random draw over
 * attackWeights. A frame counter and one-time flags, cleared by selectRandomAttack,
 * resetAnimationState and resetState, let the BOW1 attack fire events at fixed ticks: a teleport
 * around the target, a husk summon, and attaching a ZiseEntity to a summoned husk. BOW fires a
 * ranged attack at once, while BOW2 hands its timing to a Tx2DamageSystem that is ticked first in
 * every tick call and stopped through its interrupt. Summoned husks and the Zise are tracked by
 * UUID and pruned each tick once they can no longer be found alive.
 */
package net.drabetra.xl.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.init.DrabeTraEntities;

/**
 * 加权攻击系统 - 使用加权随机算法选择攻击
 * 概率 = 权重 / 总权重
 * 支持TX:2伤害系统和bow2动画播放
 */
public class WeightedAttackSystem {
    /**
     * The owner: its target, position, level and data fields drive every decision here.
     */
    private final XxilianEntity entity;
    private AttackState currentState = AttackState.IDLE;
    /**
     * Counts ticks within the current state. In IDLE it paces attack attempts, in PLAYING_ANIM it
     * is compared against the option's duration, and in COOLDOWN against 10.
     */
    private int stateTimer = 0;
    /**
     * The option drawn by selectRandomAttack; it is null while idle and after resetState.
     */
    private AttackOption selectedOption = null;
    /**
     * True only between startBow1Animation and the next reset; together with selectedOption ==
     * BOW1 it gates handleBow1FrameDetection.
     */
    private boolean bow1AnimationActive = false;
    /**
     * Ticks since BOW1 started, incremented once per tick before the state switch and set back to
     * 0 on start and by either reset method.
     */
    private int bow1FrameCounter = 0;
    
    // 状态跟踪
    private boolean hasSummonedHusks = false;   // bow1动画中是否已召唤怨鬼
    private boolean hasAddedZise = false;   // bow1动画中是否已加入逵
    private boolean hasTeleportedAtFrame1 = false; // bow1动画第1帧是否已传送
    
    // 攻击权重配置
    private final Map<AttackOption, Integer> attackWeights = new LinkedHashMap<>();
    /**
     * Kept equal to the sum of the map values by setWeight and resetDefaultWeights. The map's
     * insertion order fixes the order of the intervals that selectRandomAttack walks.
     */
    private int totalWeight = 0;
    
    // 存储召唤的怨鬼实体UUID
    private final List<UUID> summonedHusks = new ArrayList<>();
    /**
     * Cap on tracked husks. Both summonHusks and the BOW1 trigger check it against summonedHusks,
     * which only shrinks when a husk dies or can't be found.
     */
    private static final int MAX_HUSKS = 3;
    
    // TX:2 伤害系统
    private final Tx2DamageSystem tx2DamageSystem;
    /**
     * While this is non-null, addZiseEntityToHusk adds no other Zise, so at most one Zise is
     * tracked at a time; cleanupDeadZise clears it once the entity is gone.
     */
    private UUID ziseEntityUUID = null; // 存储召唤的逵实体UUID
    
    /**
     * IDLE waits and picks, PLAYING_ANIM runs until the chosen option's duration, and COOLDOWN
     * lasts 10 ticks and is entered only through NOTHING.
     */
    public enum AttackState {
        IDLE,           // 空闲状态
        PLAYING_ANIM,   // 播放攻击动画
        COOLDOWN        // 冷却状态
    }
    
    /**
     * 攻击选项：名称、动画名和持续时间（tick）
     */
    public enum AttackOption {
        /**
         * Durations are in ticks and end PLAYING_ANIM in handlePlayingState; BOW2's duration is
         * also passed to the TX:2 system.
         */
        BOW("bow", "bow", 75),
        BOW1("bow1", "bow1", 149),
        BOW2("bow2", "bow2", 268),
        /**
         * NOTHING has no animation and sends the system to COOLDOWN instead of PLAYING_ANIM. It
         * can only be drawn when it has a weight in attackWeights, which the constructor's weights
         * don't give it but resetDefaultWeights or a setWeight call can.
         */
        NOTHING("nothing", null, 1);
        
        private final String name;
        private final String animationName;
        private final int duration;
        
        AttackOption(String name, String animationName, int duration) {
            this.name = name;
            this.animationName = animationName;
            this.duration = duration;
        }
        
        public String getName() {
            return name;
        }
        
        public String getAnimationName() {
            return animationName;
        }
        
        public int getDuration() {
            return duration;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Needs a living target within 32 blocks that also passes the sensing check. Distance is
     * compared squared: a target 30 blocks away gives 900, which passes against 1024, while 33
     * blocks gives 1089 and fails.
     */
    private boolean canAttackTarget() {
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        
        // 检查距离
        double distance = entity.m_20280_(target);
        // 最大攻击距离 32 格
        if (distance > 32.0 * 32.0) return false;
        
        // 检查视线
        return entity.m_21574_().m_148306_(target);
    }
    
    /**
     * 构造
     */
    public WeightedAttackSystem(XxilianEntity entity) {
        // Each setWeight call adds to totalWeight, so the order BOW, BOW1, BOW2 fixes the draw
        // intervals: 0–899 is BOW, 900–1499 is BOW1 and 1500–2299 is BOW2.
        this.entity = entity;
        // 初始化TX:2 伤害系统
        this.tx2DamageSystem = new Tx2DamageSystem(entity);
        this.tx2DamageSystem.setAttackSystem(this); // 设置攻击系统引用，用于逵检查
        
        setWeight(AttackOption.BOW, 900);
        setWeight(AttackOption.BOW1, 600);
        setWeight(AttackOption.BOW2, 800);
        
        // 总权重自动更新：900+600+800 = 2300
    }
    
    /**
     * Public entry that skips the 30-tick idle wait: it draws an attack at once when IDLE and the
     * target check passes, and does nothing in other states.
     */
    public void tryStartAttack() {
        // 只有在IDLE状态时才开始新攻击
        if (currentState == AttackState.IDLE && canAttackTarget()) {
            selectRandomAttack();
        }
    }
    
    /**
     * Order matters here. TX:2 and the UUID cleanups run first so the husk count seen by BOW1's
     * summon trigger is current. Frame detection runs before the switch, so BOW1's counter
     * advances on the same tick as the state timer.
     */
    public void tick() {
        if (entity.m_9236_().m_5776_()) return;
        
        // 更新TX:2 伤害系统
        tx2DamageSystem.tick();
        
        // 清理死亡的怨鬼
        cleanupDeadHusks();
        
        // 清理死亡的逵
        cleanupDeadZise();
        
        // 检查bow1动画的帧
        handleBow1FrameDetection();
        
        switch (currentState) {
            case IDLE:
                handleIdleState();
                // This increment still runs after handleIdleState has just selected an attack and
                // zeroed the timer, so a new attack enters PLAYING_ANIM or COOLDOWN with
                // stateTimer at 1. After the target is lost, the timer likewise sits at 1.
                stateTimer++;
                break;
                
            case PLAYING_ANIM:
                // PLAYING_ANIM advances its own timer inside handlePlayingState, so there is no
                // increment here.
                handlePlayingState();
                break;
                
            case COOLDOWN:
                handleCooldownState();
                // handleCooldownState checks before this increment, so the return to IDLE happens
                // on the first tick that sees the timer at 10.
                stateTimer++;
                break;
        }
    }
    
    private void cleanupDeadHusks() {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        // An entry is dropped when it is null, when the level lookup finds no entity with that
        // UUID, or when the found entity is no longer alive. Dropping an entry frees a slot under
        // MAX_HUSKS.
        summonedHusks.removeIf(uuid -> {
            if (uuid == null) return true; // null值直接移除
            
            Entity husk = serverLevel.m_8791_(uuid);
            return husk == null || !husk.m_6084_();
        });
    }
    
    // 清理死亡的逵
    private void cleanupDeadZise() {
        // Only the UUID reference is cleared, and addZiseEntityToHusk can attach a new Zise only
        // after that has happened.
        if (ziseEntityUUID == null || !(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        Entity zise = serverLevel.m_8791_(ziseEntityUUID);
        if (zise == null || !zise.m_6084_()) {
            ziseEntityUUID = null; // 清除失效的引用
        }
    }
    
    /**
     * Runs every tick but acts only during BOW1, and each event's flag lets it fire once per
     * attack. Because the check is >= rather than ==, if the cap was full at tick 92 and a husk
     * dies before the attack ends, the summon still fires later in the same attack.
     */
    private void handleBow1FrameDetection() {
        if (bow1AnimationActive && selectedOption == AttackOption.BOW1) {
            bow1FrameCounter++;
            
            // The counter first reaches 1 on the tick after startBow1Animation, so the teleport
            // happens on that tick.
            if (bow1FrameCounter == 1 && !hasTeleportedAtFrame1) {
                // 动画开始时执行传送
                executeRandomTeleportAtFrame1();
                hasTeleportedAtFrame1 = true;
            }
            
            // 召唤与加入逵的触发tick
            int huskSummonTick = 92;
            int ziseAddTick = 126;
            
            // 第92tick时召唤怨鬼
            if (bow1FrameCounter >= huskSummonTick && !hasSummonedHusks && summonedHusks.size() < MAX_HUSKS) {
                summonHusks();
                hasSummonedHusks = true;
            }
            
            // 第126tick时加入逵（不召唤新怨鬼，只给怨鬼添加逵）
            if (bow1FrameCounter >= ziseAddTick && !hasAddedZise) {
                addZiseEntityToHusk();
                hasAddedZise = true;
            }
        }
    }
    
    /**
     * Without a living target nothing happens. If no spot is found in 15 tries, the entity stays
     * put with no particles or sound.
     */
    private void executeRandomTeleportAtFrame1() {
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }
        
        // 在目标周围20-25格范围内随机选择传送位置
        Vec3 teleportPos = calculateTeleportPositionAroundTarget(target, 20.0, 25.0);
        
        if (teleportPos != null) {
            // 播放传送前的粒子效果
            spawnTeleportDepartureParticles();
            
            // 播放传送声音（出发点）
            entity.m_5496_(SoundEvents.f_11852_, 0.8F, 1.0F);
            
            // 传送
            entity.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
            
            // 播放传送后的粒子效果
            spawnTeleportArrivalParticles();
            
            // 播放传送声音（到达点）
            entity.m_5496_(SoundEvents.f_11852_, 1.0F, 0.8F);
        }
    }
    
    /**
     * 在目标周围计算随机传送位置
     */
    private Vec3 calculateTeleportPositionAroundTarget(LivingEntity target, double minDistance, double maxDistance) {
        // Each of up to 15 tries picks a random angle and a distance between the two bounds; with
        // 20 and 25, a draw of 0.4 gives 20 + 0.4 × 5 = 22 blocks. It then searches vertically
        // from the target's height, and the first try that passes both the ground and clearance
        // checks wins.
        Vec3 targetPos = target.m_20182_();
        
        // 尝试15次找到合适的位置
        for (int attempt = 0; attempt < 15; attempt++) {
            // 随机角度（0到2π）
            double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0;
            
            // 随机距离（在minDistance和maxDistance之间）
            double distance = minDistance + entity.m_217043_().m_188500_() * (maxDistance - minDistance);
            
            // 计算位置
            double teleportX = targetPos.f_82479_ + Math.cos(angle) * distance;
            double teleportZ = targetPos.f_82481_ + Math.sin(angle) * distance;
            
            // 寻找可用的地面位置
            Level level = entity.m_9236_();
            // The int casts truncate toward zero, so a negative coordinate such as -3.7 becomes -3
            // rather than -4.
            BlockPos groundPos = findSafeGroundPosition(level, new BlockPos(
                (int)teleportX, 
                (int)targetPos.f_82480_, 
                (int)teleportZ
            ));
            
            // isPositionSafe requires a third clear block at +2, beyond the two that
            // findSafeGroundPosition checks. A spot with exactly two blocks of headroom is
            // therefore rejected, and the loop tries another angle.
            if (groundPos != null && isPositionSafe(level, groundPos)) {
                // Adding 0.5 to X and Z centres the entity on the block; Y is the block's own
                // height.
                return new Vec3(
                    groundPos.m_123341_() + 0.5,
                    groundPos.m_123342_(),
                    groundPos.m_123343_() + 0.5
                );
            }
        }
        
        // 如果找不到合适位置，返回null
        return null;
    }
    
    /**
     * 寻找安全的地面位置（先向下，再向上搜索）
     */
    private BlockPos findSafeGroundPosition(Level level, BlockPos center) {
        // 从中心点向下搜索最多10格
        for (int yOffset = 0; yOffset >= -10; yOffset--) {
            // Scans from the start height down through offsets 0 to -10, then up through 1 to 10.
            // The first match going down wins over any match above, and null comes back when none
            // of the 21 heights qualify.
            BlockPos checkPos = center.m_7918_(0, yOffset, 0);
            BlockPos belowPos = checkPos.m_7495_();
            BlockPos abovePos = checkPos.m_7494_();
            
            // 找到地面：下方是固体，自身和上方是空气
            if (level.m_8055_(belowPos).m_280296_() && 
                level.m_46859_(checkPos) && 
                level.m_46859_(abovePos)) {
                // 返回地面上方一格的位置
                return checkPos;
            }
        }
        
        // 如果向下找不到，从中心点向上搜索最多10格
        for (int yOffset = 1; yOffset <= 10; yOffset++) {
            BlockPos checkPos = center.m_7918_(0, yOffset, 0);
            BlockPos belowPos = checkPos.m_7495_();
            BlockPos abovePos = checkPos.m_7494_();
            
            // 同样要求下方是固体，自身和上方是空气
            if (level.m_8055_(belowPos).m_280296_() && 
                level.m_46859_(checkPos) && 
                level.m_46859_(abovePos)) {
                return checkPos;
            }
        }
        
        return null;
    }
    
    /**
     * 检查位置是否安全（不会窒息）
     */
    private boolean isPositionSafe(Level level, BlockPos pos) {
        // 检查自身和上方两格是否为空气
        return level.m_46859_(pos) && level.m_46859_(pos.m_7494_()) && level.m_46859_(pos.m_6630_(2));
    }
    
    /**
     * 传送出发点的粒子效果
     */
    private void spawnTeleportDepartureParticles() {
        // Spawns at 30 random points within ±0.75 blocks horizontally and 0–2 blocks up, asking
        // for 2 particles at each. Then 10 more calls are made at body height with a spread.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        // 在实体位置周围随机生成粒子
        for (int i = 0; i < 30; i++) {
            double offsetX = (entity.m_217043_().m_188500_() - 0.5) * 1.5;
            double offsetY = entity.m_217043_().m_188500_() * 2.0;
            double offsetZ = (entity.m_217043_().m_188500_() - 0.5) * 1.5;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123760_,
                entity.m_20185_() + offsetX,
                entity.m_20186_() + offsetY,
                entity.m_20189_() + offsetZ,
                2,
                0.0, 0.0, 0.0,
                0.1
            );
        }
        
        // 额外添加一些粒子
        for (int i = 0; i < 10; i++) {
            serverLevel.m_8767_(
                ParticleTypes.f_123747_,
                entity.m_20185_(),
                entity.m_20186_() + 1.0,
                entity.m_20189_(),
                1,
                0.2, 0.5, 0.2,
                0.0
            );
        }
    }
    
    /**
     * 传送到达点的粒子效果
     */
    private void spawnTeleportArrivalParticles() {
        // A burst of 25 at body height, then 20 particles scattered within ±1 block, then a ring
        // of 15 near the feet.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        // 在实体位置生成粒子
        serverLevel.m_8767_(
            ParticleTypes.f_123799_,
            entity.m_20185_(),
            entity.m_20186_() + 1.0,
            entity.m_20189_(),
            25,
            0.5, 1.0, 0.5,
            0.15
        );
        
        // 在周围散布粒子
        for (int i = 0; i < 20; i++) {
            double offsetX = (entity.m_217043_().m_188500_() - 0.5) * 2.0;
            double offsetY = entity.m_217043_().m_188500_() * 2.0;
            double offsetZ = (entity.m_217043_().m_188500_() - 0.5) * 2.0;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                entity.m_20185_() + offsetX,
                entity.m_20186_() + offsetY,
                entity.m_20189_() + offsetZ,
                1,
                0.0, 0.0, 0.0,
                0.05
            );
        }
        
        // 在脚下围成一圈的粒子
        for (int i = 0; i < 15; i++) {
            // Fifteen evenly spaced angles 24 degrees apart (2π/15), each with a random radius of
            // 0.5 to 2.0 blocks.
            double angle = i * Math.PI * 2.0 / 15;
            double radius = 0.5 + entity.m_217043_().m_188500_() * 1.5;
            double particleX = entity.m_20185_() + Math.cos(angle) * radius;
            double particleZ = entity.m_20189_() + Math.sin(angle) * radius;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123809_,
                particleX,
                entity.m_20186_() + 0.1,
                particleZ,
                1,
                0.0, 0.1, 0.0,
                0.05
            );
        }
    }
    
    /**
     * Losing the target restarts the count, so the 30-tick wait starts over once the target is
     * back.
     */
    private void handleIdleState() {
        if (!canAttackTarget()) {
            stateTimer = 0;
            return;
        }
        
        // 每30tick（1.5秒）尝试一次攻击
        if (stateTimer >= 30) {
            selectRandomAttack();
            stateTimer = 0;
        }
    }
    
    /**
     * Every branch increments the timer and compares it with the option's duration. Once the
     * duration is reached, the animation flag and TX:2 are stopped and the system returns straight
     * to IDLE without COOLDOWN. For example, BOW entering with the timer at 1 resets on the tick
     * it reaches 75.
     */
    private void handlePlayingState() {
        if (selectedOption == null) return;
        
        boolean shouldReset = false;
        
        if (selectedOption == AttackOption.BOW2) {
            // 对于bow2，我们需要检查动画是否播放完成
            stateTimer++;
            
            // bow2动画是268 ticks（13.4秒）
            boolean animationFinished = stateTimer >= selectedOption.getDuration();
            
            shouldReset = animationFinished;
        } else if (selectedOption == AttackOption.BOW1) {
            stateTimer++;
            
            // BOW1攻击完成时重置
            boolean animationFinished = stateTimer >= selectedOption.getDuration();
            shouldReset = animationFinished;
        } else {
            stateTimer++;
            
            // 其他攻击播放完成时重置
            shouldReset = stateTimer >= selectedOption.getDuration();
        }
        
        if (shouldReset) {
            // resetAnimationState must run first because it reads selectedOption to pick which
            // animation flag to clear, and resetState sets that field to null.
            resetAnimationState();
            resetState();
        }
    }
    
    /**
     * Reached only through startCooldown, i.e. when NOTHING is drawn; no attack happens during
     * this state.
     */
    private void handleCooldownState() {
        // 冷却状态只持续10tick（0.5秒）
        if (stateTimer >= 10) {
            resetState();
        }
    }
    
    /**
     * 加权随机选择攻击
     */
    private void selectRandomAttack() {
        // Guards the draw range, since nextInt throws for a bound of 0.
        if (totalWeight <= 0) return;
        
        // 生成0到totalWeight-1之间的随机数
        int randomValue = ThreadLocalRandom.current().nextInt(totalWeight);
        
        // 找到随机数落在哪个攻击选项的区间内
        int cumulativeWeight = 0;
        // NOTHING stays selected only if the walk passes every entry without a hit, which can't
        // happen while totalWeight equals the sum of the entries.
        AttackOption selected = AttackOption.NOTHING;
        
        for (Map.Entry<AttackOption, Integer> entry : attackWeights.entrySet()) {
            cumulativeWeight += entry.getValue();
            // Worked example with 900, 600 and 800: a randomValue of 1200 is not below 900 but is
            // below 1500, so BOW1 is chosen. A value of 2299 falls in the last interval and gives
            // BOW2.
            if (randomValue < cumulativeWeight) {
                selected = entry.getKey();
                break;
            }
        }
        
        // Clearing the one-time flags here starts each attack with fresh BOW1 events, even if the
        // previous attack was interrupted.
        selectedOption = selected;
        stateTimer = 0;
        
        // 重置状态
        hasSummonedHusks = false;
        hasAddedZise = false;
        hasTeleportedAtFrame1 = false;
        
        // 根据选择触发动画
        switch (selected) {
            case BOW:
                startBowAnimation();
                break;
            case BOW1:
                startBow1Animation();
                break;
            case BOW2:
                startBow2Animation();
                break;
            case NOTHING:
                startCooldown();
                break;
        }
    }
    
    /**
     * Fires at the current target on the same tick the animation starts; with no target, only the
     * animation runs.
     */
    private void startBowAnimation() {
        currentState = AttackState.PLAYING_ANIM;
        bow1AnimationActive = false;
        
        // 触发XxilianEntity的bow动画
        entity.triggerShootAnimation();
        
        // 立即射出弓箭
        LivingEntity target = entity.m_5448_();
        if (target != null) {
            entity.m_6504_(target, 1.0F);
        }
    }
    
    /**
     * No events fire here; handleBow1FrameDetection drives them from the counter zeroed below.
     */
    private void startBow1Animation() {
        currentState = AttackState.PLAYING_ANIM;
        bow1AnimationActive = true;
        bow1FrameCounter = 0;
        hasTeleportedAtFrame1 = false; // 重置传送标记
        
        // 触发XxilianEntity的bow1动画
        entity.triggerBow1Animation();
    }
    
    /**
     * 开始bow2动画播放，并启动TX:2伤害系统
     */
    private void startBow2Animation() {
        // 重置当前状态
        if (currentState != AttackState.IDLE) {
            // On the usual path selectRandomAttack calls this from IDLE, so the reset is skipped.
            // selectedOption and the timer are set again below either way, because resetState
            // would clear them.
            resetState();
        }
        
        // 设置攻击状态
        currentState = AttackState.PLAYING_ANIM;
        bow1AnimationActive = false;
        stateTimer = 0;
        // The TX:2 system is started below with the same 268-tick duration that handlePlayingState
        // uses to end PLAYING_ANIM.
        selectedOption = AttackOption.BOW2;
        
        if (entity == null) {
            return; // 静默失败
        }
        
        // 启动bow2动画
        entity.triggerBow2Animation();
        
        if (tx2DamageSystem == null) {
            return; // 静默失败
        }
        
        // 启动TX:2伤害系统
        tx2DamageSystem.startBow2Animation(AttackOption.BOW2.getDuration()); // 确保传入duration参数
    }
    
    /**
     * No animation is started; handleCooldownState returns to IDLE after 10 ticks.
     */
    private void startCooldown() {
        currentState = AttackState.COOLDOWN;
        bow1AnimationActive = false;
    }
    
    private void summonHusks() {
        // Spawns at most one husk per call, because count is min(1, free slots). With 2 of 3 slots
        // used, count is 1 and the list is full afterwards.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        // 检查当前召唤的怨鬼数量
        if (summonedHusks.size() >= MAX_HUSKS) {
            return; // 已经达到最大数量，不再召唤
        }
        
        LivingEntity target = entity.m_5448_();
        
        // 计算还能召唤多少只怨鬼
        int availableSlots = MAX_HUSKS - summonedHusks.size();
        if (availableSlots <= 0) return;
        
        // 每次召唤1只怨鬼
        int count = Math.min(1, availableSlots);
        
        for (int i = 0; i < count && summonedHusks.size() < MAX_HUSKS; i++) {
            // A null result from the creation call skips this husk and leaves the count unchanged.
            Husk husk = EntityType.f_20458_.m_20615_(serverLevel);
            if (husk != null) {
                // 计算随机位置
                double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
                // The spawn point is a random spot 3 to 6 blocks from the entity horizontally,
                // half a block above its feet.
                double distance = 3.0 + ThreadLocalRandom.current().nextDouble() * 3.0;
                double spawnX = entity.m_20185_() + Math.cos(angle) * distance;
                double spawnY = entity.m_20186_() + 0.5;
                double spawnZ = entity.m_20189_() + Math.sin(angle) * distance;

                husk.m_6034_(spawnX, spawnY, spawnZ);
                husk.m_21530_();

                // The 'lds1' tag is what addZiseEntityToHusk searches for. That search matches any
                // tagged husk in range, not only those listed in summonedHusks.
                husk.m_20049_("lds1");

                if (target != null) {
                    husk.m_6710_(target);
                    husk.m_6703_(target);
                }

                float baseMaxHealth = husk.m_21233_();
                // Max health is scaled by 5.15, so a base of 20 becomes 103. The attribute is
                // raised first and health is set to the new value afterwards.
                float increasedMaxHealth = baseMaxHealth * 5.15f;

                husk.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 999999, 19, true, false, true));

                husk.m_21051_(Attributes.f_22276_).m_22100_(increasedMaxHealth);
                husk.m_21153_(increasedMaxHealth);

                // This second effect is applied only outside peaceful difficulty, while the first
                // one is applied in every case.
                if (entity.m_9236_().m_46791_() != Difficulty.PEACEFUL) {
                    husk.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
                }

                serverLevel.m_7967_(husk);

                // The UUID is recorded after the spawn call, and this list is what the MAX_HUSKS
                // cap counts.
                summonedHusks.add(husk.m_20148_());

                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        spawnX, spawnY + 1.0, spawnZ,
                        10, 0.5, 0.5, 0.5, 0.0);

                entity.m_5496_(SoundEvents.f_11868_, 1.0F, 0.8F);
            }
        }
    }
    
    // 添加逵实体到已召唤的怨鬼
    private void addZiseEntityToHusk() {
        // Attaches one Zise to the nearest living husk tagged 'lds1' but not 'lds2', within 30
        // blocks horizontally and 10 vertically of the entity. If no such husk exists, or a Zise
        // is already tracked, nothing happens.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        // 如果已经有逵，不重复添加
        if (ziseEntityUUID != null) {
            return;
        }
        
        // 查找附近所有已召唤且还没有逵的怨鬼
        List<Husk> husks = serverLevel.m_6443_(Husk.class,
            new AABB(
                entity.m_20185_() - 30, entity.m_20186_() - 10, entity.m_20189_() - 30,
                entity.m_20185_() + 30, entity.m_20186_() + 10, entity.m_20189_() + 30
            ), husk -> husk.m_6084_() && husk.m_19880_().contains("lds1") && !husk.m_19880_().contains("lds2"));
        
        if (husks.isEmpty()) {
            return; // 没有找到符合条件的怨鬼
        }
        
        // 寻找最近的一只怨鬼
        Husk selectedHusk = husks.get(0);
        // Comparing squared distances keeps the nearest husk; on a tie, the earlier husk in the
        // list stays selected.
        double nearestDistance = entity.m_20280_(selectedHusk);
        
        for (Husk husk : husks) {
            double distance = entity.m_20280_(husk);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                selectedHusk = husk;
            }
        }
        
        // 创建逵实体
        ZiseEntity ziseEntity = new ZiseEntity(DrabeTraEntities.ZISE.get(), serverLevel);
        if (ziseEntity == null) {
            return;
        }
        
        // 给选中的怨鬼添加标记，标记它已经被添加了逵
        selectedHusk.m_20049_("lds2");
        
        // 设置逵的初始位置（在怨鬼上方）
        double spawnX = selectedHusk.m_20185_();
        double spawnY = selectedHusk.m_20186_() + 2.0;
        double spawnZ = selectedHusk.m_20189_();
        
        ziseEntity.m_6034_(spawnX, spawnY, spawnZ);
        
        // 使用setFollowingHuskUUID方法设置跟随目标
        ziseEntity.setFollowingHuskUUID(selectedHusk.m_20148_());
        
        // The Zise is added to the level only after its position and the husk's UUID are set.
        serverLevel.m_7967_(ziseEntity);
        
        // 保存逵的UUID
        ziseEntityUUID = ziseEntity.m_20148_();
        
        // 播放召唤粒子效果
        serverLevel.m_8767_(ParticleTypes.f_123809_, 
            spawnX, spawnY, spawnZ, 
            20, 0.5, 0.5, 0.5, 0.1);
        
        // 播放召唤声音
        entity.m_5496_(SoundEvents.f_11862_, 1.0F, 1.0F);
    }
    
    /**
     * Clears only the selected option's animation flag, so it must run while selectedOption is
     * still set. It also zeroes the BOW1 counter and flags, and it interrupts TX:2 for every
     * option, BOW2 included.
     */
    private void resetAnimationState() {
        // 停止XxilianEntity的动画
        if (entity != null) {
            if (selectedOption == AttackOption.BOW) {
                entity.m_20088_().m_135381_(XxilianEntity.SHOOT, false);
            } else if (selectedOption == AttackOption.BOW1) {
                entity.m_20088_().m_135381_(XxilianEntity.BOW1, false);
            } else if (selectedOption == AttackOption.BOW2) {
                // 停止bow2动画
                entity.m_20088_().m_135381_(XxilianEntity.BOW2, false);
                // 重置动画时间
                entity.resetBow2AnimationTime();
            }
        }
        
        bow1AnimationActive = false;
        hasSummonedHusks = false;
        hasAddedZise = false;
        hasTeleportedAtFrame1 = false;
        bow1FrameCounter = 0;
        
        // 停止TX:2伤害系统
        if (tx2DamageSystem != null) {
            tx2DamageSystem.interrupt();
        }
    }
    
    /**
     * Returns to IDLE and clears all per-attack fields. After BOW2 it leaves TX:2 running, so
     * handlePlayingState and interrupt call resetAnimationState first, which stops it.
     */
    private void resetState() {
        // 记住重置前的选项
        AttackOption lastOption = selectedOption;
        
        currentState = AttackState.IDLE;
        selectedOption = null;
        stateTimer = 0;
        bow1AnimationActive = false;
        bow1FrameCounter = 0;
        hasSummonedHusks = false;
        hasAddedZise = false;
        hasTeleportedAtFrame1 = false;
        
        if (tx2DamageSystem != null) {
            // 上一个攻击是BOW2时不在这里打断TX:2伤害系统
            if (lastOption != AttackOption.BOW2) {
                tx2DamageSystem.interrupt();
            }
        }
    }
    
    /**
     * 设置攻击权重
     * 权重可以任意大，总权重会自动计算
     */
    public void setWeight(AttackOption option, int weight) {
        // Negative weights become 0. The old value is subtracted before the new one is added, so
        // changing BOW from 900 to 0 drops totalWeight from 2300 to 1400, and BOW keeps an empty
        // interval. If the sum reaches 0, the whole map is replaced by the defaults.
        if (weight < 0) weight = 0;
        
        // 从总权重中减去旧值
        totalWeight -= attackWeights.getOrDefault(option, 0);
        
        // 设置新权重
        attackWeights.put(option, weight);
        
        // 加上新权重
        totalWeight += weight;
        
        // 确保总权重大于0
        if (totalWeight <= 0) {
            // 如果总权重为0或负数，重置为默认值
            resetDefaultWeights();
        }
    }
    
    /**
     * 重置为默认权重
     */
    private void resetDefaultWeights() {
        // Replaces the whole map, so any option not listed here, BOW2 included, loses its entry.
        // totalWeight is set directly to the sum 7000 + 2000 + 1000, which gives BOW 70%, BOW1 20%
        // and NOTHING 10%.
        attackWeights.clear();
        totalWeight = 0;
        
        attackWeights.put(AttackOption.BOW, 7000);
        attackWeights.put(AttackOption.BOW1, 2000);
        attackWeights.put(AttackOption.NOTHING, 1000);
        
        totalWeight = 10000;
    }
    
    public AttackState getCurrentState() {
        return currentState;
    }
    
    public AttackOption getSelectedOption() {
        return selectedOption;
    }
    
    /**
     * Stops the current attack from outside: the animation flag and TX:2 are stopped and the state
     * returns to IDLE, while summoned husks and the Zise stay.
     */
    public void interrupt() {
        resetAnimationState();
        resetState();
    }
    
    /**
     * Gives each entry's percentage, rounded to two decimals, in map order and keyed by option
     * name. With the constructor weights this is bow 39.13, bow1 26.09 and bow2 34.78.
     */
    public Map<String, Double> getProbabilities() {
        Map<String, Double> probabilities = new LinkedHashMap<>();
        
        for (Map.Entry<AttackOption, Integer> entry : attackWeights.entrySet()) {
            double probability = (double) entry.getValue() / totalWeight * 100.0;
            probabilities.put(entry.getKey().getName(), Math.round(probability * 100.0) / 100.0);
        }
        
        return probabilities;
    }
    
    /**
     * 获取当前召唤的怨鬼数量
     */
    public int getSummonedHuskCount() {
        // Counts tracked UUIDs, which can include husks that have died since the last tick's
        // cleanup.
        return summonedHusks.size();
    }
    
    /**
     * 获取最大怨鬼召唤数量
     */
    public int getMaxHusks() {
        return MAX_HUSKS;
    }
    
    /**
     * 清除所有召唤的怨鬼记录（但不杀死它们）
     */
    public void clearSummonedHusks() {
        // Only forgets the UUIDs. The husks stay in the world and can still be picked by
        // addZiseEntityToHusk through their tag, but they no longer count against MAX_HUSKS.
        summonedHusks.clear();
    }
    
    /**
     * 杀死所有召唤的怨鬼
     */
    public void killAllSummonedHusks() {
        // Kills each tracked husk that is found alive, then empties the list. Outside a
        // ServerLevel it does nothing and the list is kept.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        
        for (UUID uuid : summonedHusks) {
            if (uuid != null) {
                Entity husk = serverLevel.m_8791_(uuid);
                if (husk != null && husk.m_6084_()) {
                    husk.m_6074_();
                }
            }
        }
        summonedHusks.clear();
    }
}
