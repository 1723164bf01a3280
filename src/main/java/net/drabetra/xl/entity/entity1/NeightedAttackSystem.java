/*
 * Runs a per-tick attack state machine for an XxilianEntity2. While idle with a target, it picks
 * one of two attacks by weighted random draw, plays that attack for a fixed number of ticks, then
 * waits out a cooldown before it can attack again. The caller must call tick() repeatedly; after
 * each state handler it advances a shared stateTimer, and the per-attack progress counters copy
 * that timer so the Yuns1 and Cwmf1 helpers fire on exact tick values. The idle, playing and
 * cooldown states each check canStartTtwAnimation; once it passes, any attack is torn down and a
 * fixed-length sequence runs, ending with an XxilianEntity3 spawned in place and this entity
 * discarded.
 */
package net.drabetra.xl.entity.entity1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.drabetra.xl.entity.Mf2Entity;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;
import net.drabetra.xl.init.DrabeTraEntities;
import net.drabetra.xl.network.PacketHandler;
import net.drabetra.xl.network.ShaderControlPacket;

public class NeightedAttackSystem {

    /**
     * The owning entity; every state handler reads and writes it directly, so this system keeps no
     * copy of position or target.
     */
    private final XxilianEntity2 entity;
    private AttackState currentState = AttackState.IDLE;
    /**
     * Counts handler calls in the current state. It is incremented after the handler, so a state's
     * handler first sees 1 when the state was entered from another handler (e.g. tryStartAttack
     * sets 0, the same tick then bumps it to 1).
     */
    private int stateTimer = 0;
    private AttackOption selectedOption = null;
    /**
     * Set when the TTW sequence starts and never cleared except in finishTtwAnimation, so
     * canStartTtwAnimation cannot fire a second time while the sequence runs.
     */
    private boolean isTtwPlaying = false;
    private int ttwTimer = 0;
    private static final int TTW_ANIM_DURATION = 195; // TTW动画持续时间 (195 tick)

    public enum AttackState {
        IDLE,           // 空闲状态
        PLAYING_ANIM,   // 播放攻击动画
        COOLDOWN,       // 攻击后的冷却状态
        TTW_ANIMATION   //如果血量低于100播放特殊动画
    }

    // 攻击选项
    public enum AttackOption {
        YUNS("yuns", "mf", 50, 300), // 300tick (15秒)
        CWMF("cwmf", "cwmf", 0, 600); // Cwmf攻击，600tick (30秒)

        private final String name;
        private final String animationName;
        /**
         * This field is stored and exposed, but selection reads weights from attackWeights, which
         * the constructor fills with its own values.
         */
        private final int weight; // 选择权重
        /**
         * Compared against stateTimer in handlePlayingState; YUNS ends once the timer reaches 300
         * and CWMF once it reaches 600.
         */
        private final int duration; // 动画持续时间（tick）

        AttackOption(String name, String animationName, int weight, int duration) {
            this.name = name;
            this.animationName = animationName;
            this.weight = weight;
            this.duration = duration;
        }

        public String getName() { return name; }
        public String getAnimationName() { return animationName; }
        public int getWeight() { return weight; }
        public int getDuration() { return duration; }

        @Override
        public String toString() { return name; }
    }

    // 权重映射表
    private final Map<AttackOption, Integer> attackWeights = new LinkedHashMap<>();
    /**
     * Always equals the sum of the values in attackWeights, kept in step by setWeight;
     * selectRandomAttack bails out when it is zero or below.
     */
    private int totalWeight = 0;

    // 全局冷却计时器
    private int globalCooldown = 0;
    /**
     * Set by endAttack and counted down in tick() alongside the 40-tick COOLDOWN state. Tracing
     * one cycle: the state returns to IDLE with about 20 ticks left, so a new attack is attempted
     * roughly 60 ticks after the previous one ended.
     */
    private final int GLOBAL_COOLDOWN_DURATION = 60;

    // Yuns相关状态
    private int yunsProgress = 0;
    private boolean yunsShaderActivated = false;

    // Cwmf相关状态
    private int cwmfProgress = 0;
    private boolean cwmfMf2Spawned = false;
    /**
     * Holds the Mf2Entity spawned on the first Cwmf tick so that endAttack or triggerTtwAnimation
     * can remove it; it is nulled on every attack start and end.
     */
    private Mf2Entity spawnedMf2Entity = null; // 记录当前攻击生成的Mf2Entity

    public NeightedAttackSystem(XxilianEntity2 entity) {
        this.entity = entity;
        // 默认权重设置：YUNS权重0，CWMF权重50
        setWeight(AttackOption.YUNS, 0);
        // Map insertion order (YUNS then CWMF) fixes the order the weighted walk visits options;
        // with these values YUNS can never be drawn.
        setWeight(AttackOption.CWMF, 50);
    }

    /**
     * Replacing an existing option first subtracts its old weight, so repeated calls don't inflate
     * the total. Example: the total is 50 with CWMF=50; setWeight(CWMF, 30) subtracts 50 and adds
     * 30, giving 30.
     */
    public void setWeight(AttackOption option, int weight) {
        if (attackWeights.containsKey(option)) {
            totalWeight -= attackWeights.get(option);
        }
        attackWeights.put(option, weight);
        totalWeight += weight;
    }

    private AttackOption selectRandomAttack() {
        if (totalWeight <= 0) {
            System.out.println("[NeightedAttackSystem] 总权重为0，无法选择攻击");
            return null;
        }

        // The draw is compared against running sums below, so it only maps to an option when it
        // lies below totalWeight.
        int random = entity.m_217043_().m_188503_(totalWeight);
        int cumulative = 0;

        // Walks the options in insertion order, adding each weight, and returns the first whose
        // running sum exceeds the draw. With YUNS=0 and CWMF=50, YUNS's sum stays 0 so no draw is
        // below it, and any draw from 0 to 49 falls under CWMF's sum of 50; a zero weight is
        // therefore never picked.
        for (Map.Entry<AttackOption, Integer> entry : attackWeights.entrySet()) {
            cumulative += entry.getValue();
            if (random < cumulative) {
                AttackOption selected = entry.getKey();
                System.out.println("[NeightedAttackSystem] 权重选择结果: " + selected.getName() +
                        " (权重: " + entry.getValue() + ")");
                return selected;
            }
        }

        // 实际上不会走到这里
        System.out.println("[NeightedAttackSystem] 权重选择失败，返回第一个选项");
        return attackWeights.isEmpty() ? null :
                attackWeights.keySet().iterator().next();
    }

    /**
     * Only starts from IDLE and only when canAttackTarget passes. All per-attack progress and the
     * Mf2 reference are reset before the prepare step, so nothing leaks from the previous attack.
     */
    public void tryStartAttack() {
        if (currentState != AttackState.IDLE || !canAttackTarget()) {
            return;
        }

        selectedOption = selectRandomAttack();
        if (selectedOption != null) {
            System.out.println("[NeightedAttackSystem] 选择了攻击: " + selectedOption.getName());
            // 直接开始播放动画
            currentState = AttackState.PLAYING_ANIM;
            stateTimer = 0;
            yunsProgress = 0;
            yunsShaderActivated = false;
            cwmfProgress = 0;
            cwmfMf2Spawned = false;
            spawnedMf2Entity = null; // 重置Mf2Entity记录

            // 根据攻击类型进行准备
            if (selectedOption == AttackOption.YUNS) {
                prepareYuns();
            } else if (selectedOption == AttackOption.CWMF) {
                prepareCwmf();
            }
        } else {
            System.out.println("[NeightedAttackSystem] 没有选择到有效的攻击选项");
            // 如果权重为0或没有选择到攻击，设置一个短冷却
            currentState = AttackState.COOLDOWN;
            stateTimer = 0;
            globalCooldown = 20; // 1秒冷却
        }
    }

    public void tick() {
        // Nothing runs when this check is true, the same check endAttack and executeYuns use to
        // pick their client-side branch.
        if (entity.m_9236_().m_5776_()) return;

        // 更新全局冷却
        if (globalCooldown > 0) {
            // The global cooldown counts down in every state, including during an attack, not only
            // while idle.
            globalCooldown--;
        }

        // 根据状态执行逻辑
        switch (currentState) {
            case IDLE:
                handleIdleState();
                break;
            case PLAYING_ANIM:
                handlePlayingState();
                break;
            case COOLDOWN:
                handleCooldownState();
                break;
            case TTW_ANIMATION:
                handleTtwAnimationState();
                break;
        }

        // 增加计时器
        if (currentState == AttackState.PLAYING_ANIM || currentState == AttackState.COOLDOWN
                || currentState == AttackState.TTW_ANIMATION) {
            stateTimer++;
        }
    }

    private void handleTtwAnimationState() {
        // ttwTimer is incremented before the end check, so the sequence lasts exactly
        // TTW_ANIM_DURATION handler calls (195) before finishTtwAnimation runs.
        ttwTimer++;

        // 动画期间保持完全无敌和静止
        entity.m_21153_(100.0F);
        entity.m_20331_(true);
        entity.m_20334_(0.0, 0.0, 0.0); // 保持静止
        entity.m_21573_().m_26573_();    // 停止导航

        // 确保不会移动
        if (!entity.m_21525_()) {
            entity.m_21557_(true);
        }

        // 防止任何移动状态
        entity.m_20088_().m_135381_(XxilianEntity2.IS_MOVING, false);

        // 每20tick输出一次进度
        if (ttwTimer % 20 == 0) {
            System.out.println("[NeightedAttackSystem] TTW动画进行中，剩余时间: " +
                    (TTW_ANIM_DURATION - ttwTimer) + " tick");
        }

        // TTW动画结束，生成XxilianEntity3
        if (ttwTimer >= TTW_ANIM_DURATION) {
            finishTtwAnimation();
        }
    }

    /**
     * The state is reset to IDLE before the replacement is spawned and this entity is discarded;
     * the new entity takes this one's position, rotation and current target, and its health is set
     * from its own m_21233_() value.
     */
    private void finishTtwAnimation() {
        System.out.println("[NeightedAttackSystem] TTW动画完成，生成XxilianEntity3");

        isTtwPlaying = false;
        ttwTimer = 0;
        currentState = AttackState.IDLE;
        stateTimer = 0;

        // 播放生成音效
        entity.m_9236_().m_5594_(null,
                entity.m_20183_(),
                SoundEvents.f_11894_,
                entity.m_5720_(),
                1.0f, 0.3f);

        // 生成XxilianEntity3实体
        ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
        XxilianEntity3 entity3 =
                new XxilianEntity3(
                        DrabeTraEntities.XXILIAN_3.get(),
                        serverLevel
                );

        // 设置位置和旋转
        entity3.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                entity.m_146908_(), entity.m_146909_());

        // 继承目标
        if (entity.m_5448_() != null) {
            entity3.m_6710_(entity.m_5448_());
        }

        // 满血
        entity3.m_21153_(entity3.m_21233_());

        // 生成实体
        serverLevel.m_7967_(entity3);

        System.out.println("[NeightedAttackSystem] 已生成XxilianEntity3");

        // 移除当前实体
        entity.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /**
     * Any running attack is ended first so its cleanup (Mf2 removal, Yuns shader stop packet)
     * runs. The state is then overwritten with TTW_ANIMATION, which also replaces the COOLDOWN
     * state that endAttack just set.
     */
    public void triggerTtwAnimation() {
        System.out.println("[NeightedAttackSystem] 血量低于100，触发TTW动画");

        // 如果正在攻击，立即中断
        if (currentState == AttackState.PLAYING_ANIM) {
            endAttack();
        }

        // 设置TTW动画状态
        isTtwPlaying = true;
        ttwTimer = 0;
        currentState = AttackState.TTW_ANIMATION;
        stateTimer = 0;
        selectedOption = null;

        // 重置所有攻击相关状态
        yunsProgress = 0;
        yunsShaderActivated = false;
        cwmfProgress = 0;
        cwmfMf2Spawned = false;
        // Covers the case where the trigger arrives outside PLAYING_ANIM and a living Mf2Entity
        // reference is still held.
        if (spawnedMf2Entity != null && spawnedMf2Entity.m_6084_()) {
            spawnedMf2Entity.m_146870_();
            spawnedMf2Entity = null;
        }

        // 清除全局冷却
        globalCooldown = 0;

        // 使实体完全无敌和静止
        entity.m_21153_(100.0F);
        entity.m_20331_(true);
        entity.m_21573_().m_26573_(); // 停止导航
        entity.m_20334_(0.0, 0.0, 0.0); // 清空速度
        entity.m_21557_(true); // 禁用AI防止移动

        // 播放触发音效
        entity.m_9236_().m_5594_(null,
                entity.m_20183_(),
                SoundEvents.f_12554_,
                entity.m_5720_(),
                1.0f, 0.5f);

        System.out.println("[NeightedAttackSystem] TTW动画开始，持续: " + TTW_ANIM_DURATION + " tick");
    }

    /**
     * Returns true only for a live entity that has not started TTW, is not flagged IS_TRANSFORMING
     * or PLAYING_BWO_ANIM, and whose m_21223_() value is at or below 100; the value 100 itself
     * qualifies.
     */
    public boolean canStartTtwAnimation() {
        // 如果实体已死亡或无效，不允许触发
        if (!entity.m_6084_()) {
            return false;
        }

        // 如果已经播放了TTW动画，不再允许触发
        if (isTtwPlaying) {
            return false;
        }

        // 如果正在变身或播放变身动画，不允许触发
        if (entity.m_20088_().m_135370_(XxilianEntity2.IS_TRANSFORMING) ||
                entity.m_20088_().m_135370_(XxilianEntity2.PLAYING_BWO_ANIM)) {
            return false;
        }

        // 检查血量
        return entity.m_21223_() <= 100.0F;
    }

    /**
     * The TTW check runs before any attack attempt, so dropping below the threshold always wins
     * over starting a new attack.
     */
    private void handleIdleState() {
        // 检查是否需要触发TTW动画
        if (canStartTtwAnimation()) {
            triggerTtwAnimation();
            return;
        }

        // 冷却结束且有目标时尝试攻击
        if (globalCooldown <= 0 && entity.m_5448_() != null) {
            tryStartAttack();
        }
    }

    /**
     * The progress counters simply copy stateTimer, so on a 300-tick YUNS attack the execute step
     * sees progress 1, 2, …, 300 and the attack ends on the call where the timer reaches 300.
     */
    private void handlePlayingState() {
        // 安全检查：如果selectedOption为空，立即进入冷却状态
        if (selectedOption == null) {
            currentState = AttackState.COOLDOWN;
            stateTimer = 0;
            globalCooldown = GLOBAL_COOLDOWN_DURATION;
            System.out.println("[NeightedAttackSystem] WARNING: selectedOption 为 null，强制进入冷却状态");
            return;
        }

        // 检查是否需要触发TTW动画（中断当前攻击）
        if (canStartTtwAnimation()) {
            System.out.println("[NeightedAttackSystem] 检测到血量过低，中断当前攻击，开始TTW动画");
            triggerTtwAnimation();
            return;
        }

        // 更新进度
        if (selectedOption == AttackOption.YUNS) {
            yunsProgress = stateTimer;
        } else if (selectedOption == AttackOption.CWMF) {
            cwmfProgress = stateTimer;
        }

        // 执行具体攻击
        if (selectedOption == AttackOption.YUNS) {
            executeYuns();
        } else if (selectedOption == AttackOption.CWMF) {
            executeCwmf();
        }

        // 检查动画是否播放完成
        if (stateTimer >= selectedOption.getDuration()) {
            System.out.println("[NeightedAttackSystem] 动画时间达到，结束攻击: timer=" +
                    stateTimer + ", duration=" + selectedOption.getDuration());
            endAttack();
        }
    }

    private void handleCooldownState() {
        // 冷却期间也检查是否需要触发TTW动画
        if (canStartTtwAnimation()) {
            triggerTtwAnimation();
            return;
        }

        // 冷却期间什么都不做
        if (stateTimer >= 40) { // 攻击后冷却 2秒
            currentState = AttackState.IDLE;
            stateTimer = 0;
            selectedOption = null;
            System.out.println("[NeightedAttackSystem] 冷却结束，回到空闲状态");
        }
    }

    /**
     * The early return makes repeated calls harmless, since executeYuns, executeCwmf, the prepare
     * methods, cancelAttack and triggerTtwAnimation can all reach this method. An exception is
     * only logged; if it occurs before the state is set, the state stays PLAYING_ANIM.
     */
    private void endAttack() {
        // 防止重复调用的保护
        if (currentState == AttackState.COOLDOWN) {
            return; // 已经结束了，不要重复调用
        }

        try {
            System.out.println("[NeightedAttackSystem] 结束攻击，当前状态: " + currentState +
                    ", 选择选项: " + (selectedOption != null ? selectedOption.getName() : "null"));

            // 如果是Cwmf攻击，移除生成的Mf2Entity
            if (selectedOption == AttackOption.CWMF && spawnedMf2Entity != null) {
                if (spawnedMf2Entity.m_6084_()) {
                    spawnedMf2Entity.m_146870_();
                    spawnedMf2Entity = null;
                    System.out.println("[NeightedAttackSystem] 移除Cwmf攻击生成的Mf2Entity");
                }
            }

            // 先设置状态，防止递归调用
            currentState = AttackState.COOLDOWN;
            stateTimer = 0;
            globalCooldown = GLOBAL_COOLDOWN_DURATION;

            // 在重置前记录选择的选项
            String optionName = selectedOption != null ? selectedOption.getName() : "null";

            // 在重置选项前停止相关效果
            if (selectedOption == AttackOption.YUNS) {
                System.out.println("[NeightedAttackSystem] 停止Yuns着色器");
                if (entity.m_9236_().m_5776_()) {
                    // 客户端停止动画
                    WorldGrayShaderManager.stopShader();
                } else {
                    // 服务器端发送停止包到客户端
                    PacketHandler.sendToTrackingClients(
                            entity,
                            new ShaderControlPacket(
                                    entity.m_19879_(), false, false
                            )
                    );
                }
            }

            // 现在重置选择选项
            selectedOption = null;
            yunsProgress = 0;
            yunsShaderActivated = false;
            cwmfProgress = 0;
            cwmfMf2Spawned = false;
            spawnedMf2Entity = null;

            System.out.println("[NeightedAttackSystem] 攻击已结束，进入冷却。之前的攻击: " + optionName);

        } catch (Exception e) {
            System.err.println("[NeightedAttackSystem] 结束攻击时出错: " + e.getMessage());
        }
    }

    /**
     * 2304.0 is 48 squared, so the target must be alive, within 48 blocks measured as squared
     * distance, and pass the check made through m_21574_().
     */
    private boolean canAttackTarget() {
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        double distanceSqr = entity.m_20280_(target);
        return distanceSqr <= 2304.0 && entity.m_21574_().m_148306_(target);
    }

    // Yuns攻击相关方法
    private void prepareYuns() {
        try {
            // 播放准备音效
            entity.m_9236_().m_5594_(null,
                    entity.m_20183_(),
                    SoundEvents.f_11736_,
                    entity.m_5720_(),
                    1.0f, 0.6f);

            // 立即开始动画
            currentState = AttackState.PLAYING_ANIM;
            stateTimer = 0;
            yunsProgress = 0;
            yunsShaderActivated = false;

            System.out.println("[NeightedAttackSystem] Yuns攻击准备完成");
        } catch (Exception e) {
            System.err.println("[NeightedAttackSystem] Yuns攻击准备失败: " + e.getMessage());
            e.printStackTrace();
            endAttack();
        }
    }

    /**
     * The entity is held still every tick before the bounds check, so it stays still even on ticks
     * outside the Yuns1 progress range.
     */
    private void executeYuns() {
        try {
            // 使生物在原地不动
            entity.m_21573_().m_26573_();
            entity.m_20334_(0.0, 0.0, 0.0);
            entity.m_20088_().m_135381_(XxilianEntity2.IS_MOVING, false);

            // 添加进度边界检查
            if (yunsProgress < 0 || yunsProgress > Yuns1.ANIMATION_DURATION) {
                return;
            }

            // 在动画期间持续显示进度效果
            Yuns1.updateProgressEffect(entity, yunsProgress);

            // 进度到50时激活世界灰化效果
            if (yunsProgress == Yuns1.GRAY_SHADER_TIME && !yunsShaderActivated) {
                System.out.println("[NeightedAttackSystem] 触发Yuns着色器激活条件: 进度=" +
                        yunsProgress + ", 延迟=50" );
                if (entity.m_9236_().m_5776_()) {
                    // 客户端开始动画并设置持续时间
                    WorldGrayShaderManager.startYunsAnimation(entity.m_19879_());
                    WorldGrayShaderManager.setYunsShaderDurationSeconds(1);
                    System.out.println("[NeightedAttackSystem] 客户端调用Yuns动画着色器并设置8秒持续时间");
                } else {
                    // 服务器端发送着色器激活包
                    PacketHandler.sendToTrackingClients(
                            entity,
                            new ShaderControlPacket(
                                    entity.m_19879_(), true, false, true
                            )
                    );
                    System.out.println("[NeightedAttackSystem] 服务器发送Yuns着色器激活包");
                }
                yunsShaderActivated = true;
            }

            // 在动画结束时造成伤害
            if (yunsProgress == Yuns1.ANIMATION_DURATION) {
                // 播放爆发音效
                entity.m_9236_().m_5594_(null,
                        entity.m_20183_(),
                        SoundEvents.f_11913_,
                        entity.m_5720_(),
                        1.5f, 0.8f);

                entity.m_9236_().m_5594_(null,
                        entity.m_20183_(),
                        SoundEvents.f_12090_,
                        entity.m_5720_(),
                        0.8f, 0.9f);

                // 生成Yuns视觉效果
                Yuns1.createYunsVisuals(entity.m_9236_(), entity);

                // 在动画结束时造成伤害
                Yuns1.applyYunsDamage(entity);

                // 创建视觉效果
                Yuns1.createShockwave(entity);
                Yuns1.createAdditionalEffects(entity, 1.0);
            }

        } catch (Exception e) {
            System.err.println("[NeightedAttackSystem] Yuns攻击执行失败: " + e.getMessage());
            e.printStackTrace();
            endAttack();
        }
    }

    // Cwmf攻击相关方法
    private void prepareCwmf() {
        try {
            // 播放准备音效
            entity.m_9236_().m_5594_(null,
                    entity.m_20183_(),
                    SoundEvents.f_11736_,
                    entity.m_5720_(),
                    1.0f, 1.0f);

            // 立即开始动画
            currentState = AttackState.PLAYING_ANIM;
            stateTimer = 0;
            cwmfProgress = 0;
            cwmfMf2Spawned = false;
            spawnedMf2Entity = null; // 重置记录

            System.out.println("[NeightedAttackSystem] Cwmf攻击准备完成");
        } catch (Exception e) {
            System.err.println("[NeightedAttackSystem] Cwmf攻击准备失败: " + e.getMessage());
            e.printStackTrace();
            endAttack();
        }
    }

    private void executeCwmf() {
        try {
            // Cwmf攻击时实体完全静止并无限强制视线
            entity.m_21573_().m_26573_();
            entity.m_20334_(0.0, 0.0, 0.0);
            entity.m_20088_().m_135381_(XxilianEntity2.IS_MOVING, false);

            // 强制面向目标（每tick更新）
            forceLookAtTarget();

            // 进度边界检查
            if (cwmfProgress < 0 || cwmfProgress > Cwmf1.ANIMATION_DURATION) {
                return;
            }

            // 调用Cwmf1处理逻辑
            Cwmf1.handleCwmfAttack(entity, cwmfProgress);

            // 第1tick生成Mf2Entity
            if (cwmfProgress == 1 && !cwmfMf2Spawned) {
                System.out.println("[NeightedAttackSystem] Cwmf攻击第1tick，生成Mf2Entity");

                // 计算生成位置
                double centerX = entity.m_20185_();
                // Raises the spawn point by the entity's m_20206_() value divided by 8.2; for
                // example, a value of 8.2 places it 1.0 above the feet.
                double centerY = entity.m_20186_() + (entity.m_20206_() / 8.2); // 实体高度的1/8.2
                double centerZ = entity.m_20189_();

                // 生成Mf2Entity
                spawnedMf2Entity = Mf2Entity.spawnRotatingEntity(
                        (ServerLevel) entity.m_9236_(),
                        centerX, centerY, centerZ
                );

                // 播放生成音效
                entity.m_9236_().m_5594_(null,
                        entity.m_20183_(),
                        SoundEvents.f_11860_,
                        entity.m_5720_(),
                        1.0f, 1.0f);

                cwmfMf2Spawned = true;
                System.out.println("[NeightedAttackSystem] Mf2Entity已生成在实体正中心");
            }

            // 确保攻击期间目标始终在视线中
            if (cwmfProgress > 0 && cwmfProgress < Cwmf1.ANIMATION_DURATION) {
                forceLookAtTarget();
            }

            // 攻击结束检查
            if (cwmfProgress == Cwmf1.ANIMATION_DURATION) {
                System.out.println("[NeightedAttackSystem] Cwmf攻击结束");

                // 攻击结束音效
                entity.m_9236_().m_5594_(null,
                        entity.m_20183_(),
                        SoundEvents.f_11860_,
                        entity.m_5720_(),
                        0.6f, 0.8f);

                // 注意：Mf2Entity的移除逻辑在endAttack()方法中处理
                // 这里只是播放音效，Mf2Entity的移除会在endAttack()中完成
                if (cwmfMf2Spawned) {
                    cwmfMf2Spawned = false; // 重置标志
                }
            }

        } catch (Exception e) {
            System.err.println("[NeightedAttackSystem] Cwmf攻击执行失败: " + e.getMessage());
            e.printStackTrace();
            endAttack();
        }
    }

    // 强制实体面向目标方法
    private void forceLookAtTarget() {
        LivingEntity target = entity.m_5448_();
        if (target != null && target.m_6084_()) {
            // 计算方向向量
            double dx = target.m_20185_() - entity.m_20185_();
            double dy = (target.m_20186_() + target.m_20192_()) - (entity.m_20186_() + entity.m_20192_());
            double dz = target.m_20189_() - entity.m_20189_();

            // 计算水平距离（用于俯仰角计算）
            double distanceXZ = Math.sqrt(dx * dx + dz * dz);

            // 计算偏航角（水平旋转）
            float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            // 计算俯仰角（垂直旋转）
            float pitch = (float) -(Math.atan2(dy, distanceXZ) * 180.0 / Math.PI);

            // 设置实体旋转
            entity.m_146922_(yaw);
            entity.m_146926_(pitch);
            // The same yaw is written into several rotation fields and setters so that none of
            // them keeps an older angle this tick.
            entity.f_20885_ = yaw;
            entity.f_20883_ = yaw;
            entity.m_5616_(yaw);
            entity.f_20886_ = yaw;
            entity.f_20883_ = yaw;
            entity.f_20884_ = yaw;
        }
    }

    public AttackState getCurrentState() {
        return currentState;
    }

    public AttackOption getSelectedOption() {
        return selectedOption;
    }

    public int getStateTimer() {
        return stateTimer;
    }

    /**
     * Requires a selected option as well as the playing state, so the null-option recovery tick in
     * handlePlayingState reports not attacking.
     */
    public boolean isAttacking() {
        return currentState == AttackState.PLAYING_ANIM && selectedOption != null;
    }

    public boolean isTtwPlaying() {
        // Either flag counts, so this reports true from the trigger through the tick
        // finishTtwAnimation clears both.
        return isTtwPlaying || currentState == AttackState.TTW_ANIMATION;
    }

    // 获取Yuns进度信息
    public int getYunsProgress() {
        return yunsProgress;
    }

    public int getYunsMaxProgress() {
        // Returns the Yuns1 constant that the execute step's bounds and damage checks use, not the
        // YUNS option's 300-tick duration.
        return Yuns1.ANIMATION_DURATION;
    }

    public boolean isYunsShaderActive() {
        return yunsShaderActivated;
    }

    // 获取Cwmf进度信息
    public int getCwmfProgress() {
        return cwmfProgress;
    }

    public int getCwmfMaxProgress() {
        // As with Yuns, the bound comes from Cwmf1 rather than the CWMF option's 600-tick
        // duration.
        return Cwmf1.ANIMATION_DURATION;
    }

    public boolean isCwmfMf2Spawned() {
        return cwmfMf2Spawned;
    }

    // 强制结束当前攻击
    public void cancelAttack() {
        if (currentState == AttackState.PLAYING_ANIM) {
            endAttack();
        }
    }
}
