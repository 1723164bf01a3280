/*
 * Runs one entity's attack as a per-tick state machine. IDLE waits for the cooldown and a valid
 * target. ANIMATION_PLAYING counts ticks while pushing the target away and feeding the
 * CIGJArmorStandManager. POST_ATTACK_COOLDOWN waits before going back to IDLE. update and
 * triggerAttack do nothing until isActive and isInitialized are both true, which initialize sets
 * or load restores. Each attack's type and length come from AttackWeightSystem. The
 * IS_PLAYING_CI_ANIM entity-data flag is set on start and cleared by handleAnimationEnd,
 * forceEndAttack and reset. save and load carry the whole state, armor stand manager included,
 * through a CompoundTag.
 */
package net.drabetra.xl.entity.entity1.entity2;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class CIAttackSystem {
    private final XxilianEntity3 entity;
    private boolean isActive = false;
    private boolean isInitialized = false;

    // 攻击动画状态（需要同步到客户端）
    private AttackWeightSystem.AttackType currentAttackType = AttackWeightSystem.AttackType.CI_ATTACK;
    /**
     * Kept equal to currentAttackType's duration by reset, startAttack and load. 150 is
     * CI_ATTACK's length.
     */
    private int currentAttackDuration = 150;

    /**
     * animationTimer counts ticks since startAttack and grows by one per playing tick. It is
     * compared by exact equality with knockbackTick and armorStandPrepTick, so each of those steps
     * fires at most once per attack.
     */
    private AttackState currentState = AttackState.IDLE;    private int animationTimer = 0;
    private int knockbackTick = 10; // 第10tick产生击退
    private int armorStandPrepTick = 80; // 根据攻击类型动态设置
    private boolean isKnockbackActive = false; // 是否在持续击退过程中
    /**
     * Where the target stood when the knockback began. updateKnockback measures horizontal travel
     * from here against DESIRED_KNOCKBACK_DISTANCE.
     */
    private Vec3 knockbackStartPos = Vec3.f_82478_; // 击退开始时的目标位置
    private static final double DESIRED_KNOCKBACK_DISTANCE = 20.0; // 期望击退距离
    private static final double CI_KNOCKBACK_ACCELERATION = 0.5; // CI攻击击退加速度（持续推力）
    private static final double TCI_KNOCKBACK_ACCELERATION = 0.3; // TCI攻击击退加速度（持续推力）
    /**
     * Set when the initial push fires so one attack cannot apply it twice; cleared when a new
     * attack starts or the system returns to IDLE.
     */
    private boolean hasKnockbackApplied = false;

    /**
     * Counted down once per update in every state, and IDLE starts nothing while it is above zero.
     * A normal end sets POST_CI_COOLDOWN or POST_TCI_COOLDOWN, and a forced end sets
     * ATTACK_COOLDOWN_DURATION.
     */
    private int attackCooldown = 0;
    private static final int ATTACK_COOLDOWN_DURATION = 30;
    private static final int POST_CI_COOLDOWN = 150;
    private static final int POST_TCI_COOLDOWN = 150;
    private LivingEntity currentTarget = null;
    /**
     * Refreshed from the target on each playing tick and written out by save.
     */
    private Vec3 targetLastPosition = Vec3.f_82478_;
    private CIGJArmorStandManager armorStandManager;public enum AttackState {
        IDLE,
        ANIMATION_PLAYING,
        POST_ATTACK_COOLDOWN
    }

    public CIAttackSystem(XxilianEntity3 entity) {
        this.entity = entity;
        this.armorStandManager = new CIGJArmorStandManager(entity);
    }

    /**
     * Only the first call logs, marks the system initialized and active, and resets it. Later
     * calls return at once.
     */
    public void initialize() {
        if (isInitialized) return;

        System.out.println("[CIAttackSystem] 系统初始化");
        isInitialized = true;
        isActive = true;
        reset();
    }

    /**
     * Returns to IDLE with no target and zero cooldown, so an attack may start on the very next
     * update. Duration and key ticks go back to CI_ATTACK's values.
     */
    public void reset() {
        this.currentState = AttackState.IDLE;
        this.animationTimer = 0;
        this.attackCooldown = 0;
        this.currentTarget = null;
        this.targetLastPosition = Vec3.f_82478_;
        this.hasKnockbackApplied = false;
        this.isKnockbackActive = false;
        this.knockbackStartPos = Vec3.f_82478_;
        this.currentAttackType = AttackWeightSystem.AttackType.CI_ATTACK;
        this.currentAttackDuration = AttackWeightSystem.getAttackDuration(currentAttackType);

        updateKeyTimingPoints();

        // Removes the manager's armor stands; the next line clears the animation flag so the
        // client stops the attack animation.
        armorStandManager.cleanup();

        // 同步动画状态结束到客户端
        entity.m_20088_().m_135381_(XxilianEntity3.IS_PLAYING_CI_ANIM, false);

        System.out.println("[CIAttackSystem] 系统已重置");
    }

    /**
     * CI_ATTACK gets knockback at tick 10 and armor stand prep at tick 80, and every other type
     * gets 266 and 2133. currentAttackType must be set before calling, as reset, startAttack and
     * load do.
     */
    private void updateKeyTimingPoints() {
        if (currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK) {
            this.knockbackTick = 10;
            this.armorStandPrepTick = 80;
        } else {
            this.knockbackTick = 266;
            this.armorStandPrepTick = 2133;
        }
    }

    /**
     * When the entity cannot attack, the method returns before the cooldown decrement, so the
     * cooldown pauses, and any running attack is ended first. The decrement runs before the state
     * switch. So a cooldown of 1 reaches 0, and IDLE may start an attack in that same tick.
     */
    public void update() {
        if (entity.m_9236_().m_5776_() || !isActive || !isInitialized) return;

        if (!canEntityAttack()) {
            if (currentState != AttackState.IDLE) {
                forceEndAttack();
            }
            return;
        }

        if (attackCooldown > 0) {
            attackCooldown--;
        }

        switch (currentState) {
            case IDLE:
                handleIdleState();
                break;
            case ANIMATION_PLAYING:
                handleAnimationPlayingState();
                break;
            case POST_ATTACK_COOLDOWN:
                handlePostAttackCooldownState();
                break;
        }
    }

    private void handleIdleState() {
        if (attackCooldown > 0) {
            return;
        }

        if (checkAttackConditions()) {
            startAttack();
        }
    }    private boolean checkAttackConditions() {
        // Stores the entity's current target in currentTarget even when it then rejects it. A
        // target passes only when it is present, alive, within a squared distance of 2500 (50
        // blocks), and accepted by the check through m_21574_().
        currentTarget = entity.m_5448_();

        if (currentTarget == null || !currentTarget.m_6084_()) {
            return false;
        }

        // Comparing squared values skips a square root. For example, a target 40 blocks away gives
        // 1600, which passes.
        double distanceSqr = entity.m_20280_(currentTarget);
        if (distanceSqr > 2500) {
            return false;
        }

        if (!entity.m_21574_().m_148306_(currentTarget)) {
            return false;
        }

        return true;
    }    private void startAttack() {
        // 使用权重系统随机选择攻击类型
        currentAttackType = AttackWeightSystem.selectAttackType();
        // currentTarget is non-null here because both callers run checkAttackConditions first. The
        // type is drawn, and its duration and key ticks are set, before the type is sent to the
        // client.
        currentAttackDuration = AttackWeightSystem.getAttackDuration(currentAttackType);

        updateKeyTimingPoints();

        // 立即同步攻击类型到客户端
        entity.syncAttackTypeToClient(currentAttackType);

        targetLastPosition = currentTarget.m_20182_();

        // The timer restarts at 0, and the first playing tick raises it to 1. So knockbackTick 10
        // fires on the tenth playing tick.
        currentState = AttackState.ANIMATION_PLAYING;
        animationTimer = 0;
        hasKnockbackApplied = false;
        isKnockbackActive = false;

        // 设置动画状态到客户端
        entity.m_20088_().m_135381_(XxilianEntity3.IS_PLAYING_CI_ANIM, true);

        if (currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK) {
            entity.m_9236_().m_5594_(null, entity.m_20183_(),
                SoundEvents.f_11736_, entity.m_5720_(), 1.0f, 0.8f);
        } else {
            // TCI攻击音效稍有不同
            entity.m_9236_().m_5594_(null, entity.m_20183_(),
                SoundEvents.f_11739_, entity.m_5720_(), 1.0f, 0.6f);
        }

        System.out.println("[CIAttackSystem] 开始" + currentAttackType.getId() + "攻击");
        System.out.println("[CIAttackSystem] 持续时间: " + currentAttackDuration + "tick");
        System.out.println("[CIAttackSystem] 击退时间点: " + knockbackTick + "tick");
        System.out.println("[CIAttackSystem] 盔甲架准备时间点: " + armorStandPrepTick + "tick");
    }    private void handleAnimationPlayingState() {
        // Increments before any check, so every tick comparison below counts playing ticks from 1.
        animationTimer++;

        // 确保动画状态被设置
        if (!entity.m_20088_().m_135370_(XxilianEntity3.IS_PLAYING_CI_ANIM)) {
            // Puts the flag back if anything cleared it mid-attack, so it stays true for the whole
            // playing phase.
            entity.m_20088_().m_135381_(XxilianEntity3.IS_PLAYING_CI_ANIM, true);
            System.out.println("[CIAttackSystem] 重新同步动画状态为true");
        }

        // A missing or dead target ends the attack through forceEndAttack, which sets the 30-tick
        // cooldown instead of the post-attack one. load never restores currentTarget, so a loaded
        // ANIMATION_PLAYING state ends on its first tick.
        if (currentTarget != null && currentTarget.m_6084_()) {
            targetLastPosition = currentTarget.m_20182_();

            if (animationTimer == knockbackTick && currentTarget != null && !hasKnockbackApplied) {
                applyKnockbackToTarget();
            }

            // Can run on the same tick as the initial push, because applyKnockbackToTarget sets
            // isKnockbackActive just above.
            if (isKnockbackActive && currentTarget != null && currentTarget.m_6084_()) {
                updateKnockback();
            }

            if (animationTimer == armorStandPrepTick && currentTarget != null) {
                armorStandManager.prepareForSpawn(currentTarget);
                System.out.println("[CIAttackSystem] 准备生成盔甲架");
            }

            // The manager receives the timer on every playing tick, not only at the prep tick.
            armorStandManager.update(animationTimer);

            // CI_ATTACK logs every 20 ticks and other types every 100. For example, tick 75 of 150
            // prints 50.0%.
            int logInterval = currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK ? 20 : 100;
            if (animationTimer % logInterval == 0) {
                System.out.println("[CIAttackSystem] " + currentAttackType.getId() + "动画播放中，进度: " + animationTimer + "/" + currentAttackDuration +
                    " (" + String.format("%.1f", (float)animationTimer / currentAttackDuration * 100) + "%)");
            }

            // The end check is the last step, so the final tick still runs the knockback and
            // manager steps. For CI_ATTACK, tick 150 moves to POST_ATTACK_COOLDOWN.
            if (animationTimer >= currentAttackDuration) {
                handleAnimationEnd();
            }
        } else {
            System.out.println("[CIAttackSystem] 目标丢失，中断攻击");
            forceEndAttack();
        }
    }    private void applyKnockbackToTarget() {
        if (currentTarget == null || !currentTarget.m_6084_()) {
            return;
        }

        // The start position and both flags are recorded before the push, so updateKnockback
        // measures from where the target stood when hit.
        this.knockbackStartPos = currentTarget.m_20182_();
        this.isKnockbackActive = true;
        this.hasKnockbackApplied = true;

        Vec3 entityPos = entity.m_20182_();
        Vec3 targetPos = currentTarget.m_20182_();

        // Unit vector from the entity to the target. Only its x and z parts are used, scaled by
        // 1.0 for CI_ATTACK or 0.8 otherwise, plus a fixed upward 0.5. A target straight east gets
        // (1.0, 0.5, 0) for CI_ATTACK. A target above or below gets a smaller horizontal push.
        Vec3 direction = targetPos.m_82546_(entityPos).m_82541_();

        double initialSpeed = currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK ? 1.0 : 0.8;

        Vec3 initialKnockback = new Vec3(
            direction.f_82479_ * initialSpeed,
            0.5,
            direction.f_82481_ * initialSpeed
        );

        currentTarget.m_20256_(initialKnockback);
        currentTarget.f_19864_ = true;

        System.out.println("[CIAttackSystem] " + currentAttackType.getId() + "动画第" + knockbackTick + "tick，开始持续击退");
    }    private void updateKnockback() {
        // Measures horizontal distance only, using x and z from knockbackStartPos. Example: start
        // (0, 64, 0) and now (12, 70, 16) gives sqrt(144 + 256) = 20. That is not below 20, so the
        // push stops.
        Vec3 currentPos = currentTarget.m_20182_();
        double distanceMoved = Math.sqrt(
            Math.pow(currentPos.f_82479_ - knockbackStartPos.f_82479_, 2) +
            Math.pow(currentPos.f_82481_ - knockbackStartPos.f_82481_, 2)
        );

        if (distanceMoved < DESIRED_KNOCKBACK_DISTANCE) {
            Vec3 currentVelocity = currentTarget.m_20184_();

            Vec3 entityPos = entity.m_20182_();
            Vec3 targetPos = currentTarget.m_20182_();
            // The direction is recomputed every tick from the current positions, so the push
            // follows the line from the entity to where the target is now.
            Vec3 direction = targetPos.m_82546_(entityPos).m_82541_();

            double acceleration = currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK ?
                CI_KNOCKBACK_ACCELERATION : TCI_KNOCKBACK_ACCELERATION;

            // Adds to the target's current velocity rather than replacing it. Speed builds by 0.5
            // per tick for CI_ATTACK, or 0.3 otherwise, along x and z, while y is left as it is.
            Vec3 newVelocity = currentVelocity.m_82520_(
                direction.f_82479_ * acceleration,
                0,
                direction.f_82481_ * acceleration
            );

            currentTarget.m_20256_(newVelocity);
            currentTarget.f_19864_ = true;

            if (animationTimer % 50 == 0) {
                System.out.println("[CIAttackSystem] 持续击退，已移动距离: " + String.format("%.1f", distanceMoved) + "格");
            }
        } else {
            // Stopping zeroes all three velocity parts, vertical included. The push does not
            // restart within this attack, because hasKnockbackApplied stays true.
            isKnockbackActive = false;
            currentTarget.m_20334_(0, 0, 0);
            currentTarget.f_19864_ = true;
            System.out.println("[CIAttackSystem] 持续击退达到20格，停止击退");
        }
    }    private void handleAnimationEnd() {
        // 清除动画状态
        entity.m_20088_().m_135381_(XxilianEntity3.IS_PLAYING_CI_ANIM, false);

        // Both cooldown constants are 150 ticks, so either type waits 7.5 seconds at 20 ticks per
        // second. The countdown happens in update before the switch.
        currentState = AttackState.POST_ATTACK_COOLDOWN;
        if (currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK) {
            attackCooldown = POST_CI_COOLDOWN;
        } else {
            attackCooldown = POST_TCI_COOLDOWN;
        }

        if (currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK) {
            entity.m_9236_().m_5594_(null, entity.m_20183_(),
                SoundEvents.f_11738_, entity.m_5720_(), 1.0f, 0.8f);
        } else {
            entity.m_9236_().m_5594_(null, entity.m_20183_(),
                SoundEvents.f_11739_, entity.m_5720_(), 1.0f, 1.2f);
        }

        System.out.println("[CIAttackSystem] " + currentAttackType.getId() + "动画结束，进入攻击后冷却" + attackCooldown + "tick");
    }

    /**
     * animationTimer is no longer incremented here, so the manager keeps receiving the attack's
     * final tick while it still holds an armor stand.
     */
    private void handlePostAttackCooldownState() {
        if (armorStandManager.hasArmorStand()) {
            armorStandManager.update(animationTimer);
        }

        // update has already decremented the cooldown this tick. When it reaches 0, the target and
        // knockback flags are dropped, and the next tick can start a new attack.
        if (attackCooldown <= 0) {
            currentState = AttackState.IDLE;
            currentTarget = null;
            targetLastPosition = Vec3.f_82478_;
            hasKnockbackApplied = false;
            isKnockbackActive = false;
            System.out.println("[CIAttackSystem] 攻击后冷却结束，返回空闲状态");
        }
    }

    /**
     * Runs when the entity cannot attack, or when the target is lost mid-attack. Unlike reset, it
     * sets a 30-tick cooldown and leaves type, duration and key ticks unchanged.
     */
    private void forceEndAttack() {
        System.out.println("[CIAttackSystem] 强制结束攻击，当前状态: " + currentState);

        armorStandManager.cleanup();

        currentState = AttackState.IDLE;
        animationTimer = 0;
        currentTarget = null;
        targetLastPosition = Vec3.f_82478_;
        hasKnockbackApplied = false;
        isKnockbackActive = false;
        knockbackStartPos = Vec3.f_82478_;
        attackCooldown = ATTACK_COOLDOWN_DURATION;

        // 清除动画状态
        entity.m_20088_().m_135381_(XxilianEntity3.IS_PLAYING_CI_ANIM, false);
    }

    /**
     * Fails when the entity is not alive, isSpawning() is true, or m_20164_() is true. update then
     * ends any running attack.
     */
    private boolean canEntityAttack() {
        if (!entity.m_6084_()) return false;

        if (entity.isSpawning() || entity.m_20164_()) return false;

        return true;
    }

    /**
     * Starts an attack on demand, behind the same gates as the IDLE path, and logs why it refused.
     * The attack state is set right away, and the first playing tick comes on the next update.
     */
    public void triggerAttack() {
        if (!isActive || !isInitialized) {
            System.out.println("[CIAttackSystem] 系统未激活或未初始化，无法触发攻击");
            return;
        }

        if (currentState != AttackState.IDLE) {
            System.out.println("[CIAttackSystem] 当前状态为 " + currentState + "，无法触发新攻击");
            return;
        }

        if (attackCooldown > 0) {
            System.out.println("[CIAttackSystem] 攻击冷却中，剩余: " + attackCooldown + " tick");
            return;
        }

        if (checkAttackConditions()) {
            startAttack();
        } else {
            System.out.println("[CIAttackSystem] 攻击条件不满足，无法触发");
        }
    }

    /**
     * Disabling also resets everything. Enabling leaves isInitialized alone, so isActive() stays
     * false until initialize has run.
     */
    public void setActive(boolean active) {
        this.isActive = active;
        if (!active) {
            reset();
        }
        System.out.println("[CIAttackSystem] 系统" + (active ? "激活" : "禁用"));
    }

    public boolean isActive() {
        return isActive && isInitialized;
    }

    public AttackState getCurrentState() {
        return currentState;
    }

    public boolean isAnimationPlaying() {
        return currentState == AttackState.ANIMATION_PLAYING;
    }

    public AttackWeightSystem.AttackType getCurrentAttackType() {
        return currentAttackType;
    }

    public boolean isTCIAttack() {
        return currentAttackType == AttackWeightSystem.AttackType.TCI_ATTACK;
    }

    public boolean isCIAttack() {
        return currentAttackType == AttackWeightSystem.AttackType.CI_ATTACK;
    }

    public int getAnimationTimer() {
        return animationTimer;
    }

    public int getCurrentAttackDuration() {
        return currentAttackDuration;
    }

    public int getKnockbackTick() {
        return knockbackTick;
    }

    public int getArmorStandPrepTick() {
        return armorStandPrepTick;
    }

    public int getAttackCooldown() {
        return attackCooldown;
    }

    public boolean hasArmorStand() {
        return armorStandManager.hasArmorStand();
    }

    public static boolean isCIArmorStand(Entity entity) {
        return CIGJArmorStandManager.isCIArmorStand(entity);
    }    public float getAnimationProgress() {
        // Fraction of the attack played, capped at 1, and 0 outside ANIMATION_PLAYING. For
        // example, 75 of 150 ticks gives 0.5.
        if (currentState == AttackState.ANIMATION_PLAYING) {
            return Math.min(1.0f, (float) animationTimer / currentAttackDuration);
        }
        return 0.0f;
    }

    public float getAttackCooldownRemainingSeconds() {
        // Converts ticks to seconds at 20 per second, so 30 ticks gives 1.5.
        return Math.max(0.0f, attackCooldown / 20.0f);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("active", isActive);
        tag.m_128379_("initialized", isInitialized);
        // The state is stored by ordinal, so reordering AttackState would change what saved
        // numbers mean. The attack type is stored by its id string instead.
        tag.m_128405_("state", currentState.ordinal());
        tag.m_128405_("animationTimer", animationTimer);
        tag.m_128405_("attackCooldown", attackCooldown);
        tag.m_128379_("hasKnockbackApplied", hasKnockbackApplied);
        tag.m_128359_("attackType", currentAttackType.getId());
        tag.m_128405_("attackDuration", currentAttackDuration);
        tag.m_128405_("knockbackTick", knockbackTick);
        tag.m_128405_("armorStandPrepTick", armorStandPrepTick);
        tag.m_128365_("armorStandManager", armorStandManager.save());

        // Positions are compared by reference with f_82478_, so each one is written only after the
        // field holds a different Vec3 instance.
        if (targetLastPosition != Vec3.f_82478_) {
            tag.m_128347_("targetX", targetLastPosition.f_82479_);
            tag.m_128347_("targetY", targetLastPosition.f_82480_);
            tag.m_128347_("targetZ", targetLastPosition.f_82481_);
        }

        tag.m_128379_("isKnockbackActive", isKnockbackActive);
        if (knockbackStartPos != Vec3.f_82478_) {
            tag.m_128347_("knockbackStartX", knockbackStartPos.f_82479_);
            tag.m_128347_("knockbackStartY", knockbackStartPos.f_82480_);
            tag.m_128347_("knockbackStartZ", knockbackStartPos.f_82481_);
        }

        return tag;
    }

    public void load(CompoundTag tag) {
        this.isActive = tag.m_128471_("active");
        this.isInitialized = tag.m_128471_("initialized");

        // 安全加载枚举值
        int stateOrdinal = tag.m_128451_("state");
        // Ordinals outside AttackState's range fall back to IDLE.
        if (stateOrdinal >= 0 && stateOrdinal < AttackState.values().length) {
            this.currentState = AttackState.values()[stateOrdinal];
        } else {
            this.currentState = AttackState.IDLE;
        }

        this.animationTimer = tag.m_128451_("animationTimer");
        this.attackCooldown = tag.m_128451_("attackCooldown");
        this.hasKnockbackApplied = tag.m_128471_("hasKnockbackApplied");

        // Without an attackType key, the type keeps its current value. An unknown id becomes
        // CI_ATTACK through getAttackType.
        if (tag.m_128441_("attackType")) {
            this.currentAttackType = AttackWeightSystem.getAttackType(tag.m_128461_("attackType"));
        }
        if (tag.m_128441_("attackDuration")) {
            this.currentAttackDuration = tag.m_128451_("attackDuration");
        } else {
            this.currentAttackDuration = AttackWeightSystem.getAttackDuration(currentAttackType);
        }

        // A missing key falls back to updateKeyTimingPoints, which overwrites both key ticks from
        // the type. So if armorStandPrepTick is missing, the knockbackTick just read is replaced
        // as well.
        if (tag.m_128441_("knockbackTick")) {
            this.knockbackTick = tag.m_128451_("knockbackTick");
        } else {
            updateKeyTimingPoints();
        }
        if (tag.m_128441_("armorStandPrepTick")) {
            this.armorStandPrepTick = tag.m_128451_("armorStandPrepTick");
        } else {
            updateKeyTimingPoints();
        }

        // Nested manager data is loaded only when present; otherwise the manager keeps its current
        // state.
        if (tag.m_128441_("armorStandManager")) {
            this.armorStandManager.load(tag.m_128469_("armorStandManager"));
        }

        if (tag.m_128441_("targetX")) {
            this.targetLastPosition = new Vec3(
                tag.m_128459_("targetX"),
                tag.m_128459_("targetY"),
                tag.m_128459_("targetZ")
            );
        }

        // The knockback flag and start position are restored, but updateKnockback runs only with a
        // live currentTarget, which load does not set.
        if (tag.m_128441_("isKnockbackActive")) {
            this.isKnockbackActive = tag.m_128471_("isKnockbackActive");
        }
        if (tag.m_128441_("knockbackStartX")) {
            this.knockbackStartPos = new Vec3(
                tag.m_128459_("knockbackStartX"),
                tag.m_128459_("knockbackStartY"),
                tag.m_128459_("knockbackStartZ")
            );
        }

        System.out.println("[CIAttackSystem] 从NBT加载数据，攻击类型: " + currentAttackType.getId() +
            ", 状态: " + currentState + ", 动画计时器: " + animationTimer);
    }

    public CIGJArmorStandManager getArmorStandManager() {
        return armorStandManager;
    }

    /**
     * A standalone push outside the state machine: it changes neither hasKnockbackApplied nor
     * isKnockbackActive. The unit direction, vertical part included, is scaled by 20 and then 0.5
     * is added upward. A target straight east gets (20, 0.5, 0).
     */
    public void applyKnockbackManually(LivingEntity target) {
        if (target == null) return;

        Vec3 entityPos = entity.m_20182_();
        Vec3 targetPos = target.m_20182_();
        Vec3 direction = targetPos.m_82546_(entityPos).m_82541_();

        double knockbackStrength = 20.0;
        double verticalBoost = 0.5;

        Vec3 knockback = direction.m_82490_(knockbackStrength)
                .m_82520_(0, verticalBoost, 0);

        target.m_20256_(knockback);
        target.f_19864_ = true;

        System.out.println("[CIAttackSystem] 手动击退目标: " + target.m_7755_().getString());
    }
}
