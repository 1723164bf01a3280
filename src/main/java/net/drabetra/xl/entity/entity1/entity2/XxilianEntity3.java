/*
 * A boss monster with GeckoLib animations that moves through fixed phases. First, a 230-tick spawn
 * countdown held in the air with no gravity. Next, a 160-tick glide that ends on the ground
 * column. Last, a grounded state in which a CIAttackSystem is updated every server tick. The
 * server keeps the phase in plain fields and mirrors it to clients through synced boolean and
 * integer accessors, and the animation predicates and client timers read only those synced values.
 * Pushing and knockback hooks are emptied, damage is capped and spaced by a short cooldown, and
 * the phase state is written to NBT and restored so a reload resumes the same phase.
 */
package net.drabetra.xl.entity.entity1.entity2;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class XxilianEntity3 extends Monster implements GeoAnimatable {
    /**
     * Per-instance GeckoLib animation state, created from this entity and handed back by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ========== 数据同步变量 ==========
    public static final EntityDataAccessor<Boolean> IS_IDLE = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    /**
     * Written only on the server, by the five-tick movement check in m_6075_ and by landOnGround;
     * moveAnimPredicate reads it to choose the walk loop.
     */
    public static final EntityDataAccessor<Boolean> IS_MOVING = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    /**
     * While true, this blocks the walk loop and the idle flag and drives the attack controller.
     */
    public static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    /**
     * Starts true in m_8097_, so clients show the spawn animation from the first frame.
     * finishSpawning clears it, and m_7378_ sets it from the saved countdown.
     */
    public static final EntityDataAccessor<Boolean> IS_SPAWNING = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    // 下降状态（同步给客户端的descend动画）
    public static final EntityDataAccessor<Boolean> IS_DESCENDING = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    // 生成动画计时器（230 tick = 11.5秒）
    private int spawnAnimTimer = 0;
    /**
     * Counted down once per m_6075_ call on the server. The hover step fires when the countdown
     * first reaches 229, and finishSpawning runs when it reaches 0.
     */
    private static final int SPAWN_ANIM_DURATION = 230; // 生成动画时长230 tick

    // ========== CI攻击系统同步变量 ==========
    public static final EntityDataAccessor<Boolean> IS_PLAYING_CI_ANIM = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135035_);

    /**
     * Holds an AttackWeightSystem.AttackType ordinal, so the enum's declaration order is part of
     * the sync and save format: reordering the constants changes what stored numbers mean. Readers
     * bounds-check the value and fall back to CI_ATTACK.
     */
    public static final EntityDataAccessor<Integer> ATTACK_TYPE_ID = SynchedEntityData.m_135353_(
            XxilianEntity3.class, EntityDataSerializers.f_135028_);

    // 客户端攻击类型
    private AttackWeightSystem.AttackType clientAttackType = AttackWeightSystem.AttackType.CI_ATTACK;

    // ========== 移动检测变量 ==========
    private double lastX = 0;
    private double lastY = 0;
    private double lastZ = 0;
    /**
     * Counts m_6075_ calls after spawning. At MOVEMENT_CHECK_INTERVAL it resets and the position
     * is compared with lastX and lastZ, so movement is measured over five-tick windows.
     */
    private int movementCheckTimer = 0;
    private static final int MOVEMENT_CHECK_INTERVAL = 5;

    // ========== 伤害冷却系统 ==========
    private float lastDamageAmount = 0;
    private int damageCooldown = 0;
    /**
     * A successful hit sets damageCooldown to this value. m_8119_ lowers it by one each tick, and
     * m_6469_ rejects hits while it is above zero.
     */
    private static final int DAMAGE_COOLDOWN_DURATION = 5;

    // ========== 招唤物体系统：降落动画 ==========
    private boolean hasElevated = false;           // 是否已进入悬浮状态
    /**
     * Server-side phase flag: finishSpawning sets it, landOnGround clears it, and m_7378_ restores
     * it. Clients read the IS_DESCENDING copy instead, and m_20164_ returns this field.
     */
    private boolean isDescending = false;          // 是否正在下降到地面（8秒动画）
    private int descendTimer = 0;                  // 下降计时器（160 tick = 8秒）
    private static final int DESCEND_DURATION = 160; // 下降动画时长（160 tick = 8秒）
    /**
     * Set from the MOTION_BLOCKING heightmap in finishSpawning; the glide ends exactly at this Y.
     */
    private double targetGroundY = 0;              // 目标地面高度

    // ========== CI攻击系统 ==========
    private CIAttackSystem ciAttackSystem;

    // ========== 生成动画Photon指令触发 ==========
    private boolean hasTriggeredSpawnPhoton = false; // 是否已触发生成动画Photon指令
    /**
     * The countdown reaches 0 on the tick that finishSpawning runs, so a value of 1 fires the
     * command on the tick before the spawn phase ends.
     */
    private static final int SPAWN_PHOTON_TICK = 1;    // 生成动画剩余1 tick时触发Photon指令

    // ========== CI攻击动画重播控制 ==========
    private boolean wasCiPlaying = false;              // 上一次CI动画播放状态
    /**
     * Shared by both controllers that use ciAnimPredicate. It counts STOP results after the synced
     * CI flag rises, and the clip starts only once it reaches CI_ANIM_RESET_DELAY.
     */
    private int ciAnimationResetCounter = 0;           // CI动画重置延迟计数器
    private static final int CI_ANIM_RESET_DELAY = 5;  // CI动画重置延迟5个tick

    // ========== 客户端攻击时长计时器 ==========
    private int clientAnimationTimer = 0;
    /**
     * Client-side memory of the last attack type seen. A change restarts clientAnimationTimer, so
     * progress is measured from the new attack.
     */
    private AttackWeightSystem.AttackType lastClientAttackType = AttackWeightSystem.AttackType.CI_ATTACK;

    public XxilianEntity3(EntityType<? extends Monster> type, Level world) {
        // ciAttackSystem is assigned only after super(...) returns, so any code reached during the
        // superclass constructor sees null; the null checks further down cover that case.
        super(type, world);
        this.m_274367_(0.8f); // 最大跨步高度

        // 初始化移动检测位置
        lastX = this.m_20185_();
        // Together with lastX, these seed the baseline that the movement check in m_6075_ compares
        // against.
        lastY = this.m_20186_();
        lastZ = this.m_20189_();

        // 禁用AI
        this.m_21557_(true);

        // 初始化CI攻击系统
        this.ciAttackSystem = new CIAttackSystem(this);

        System.out.println("[XxilianEntity3] 实体创建，AI永久禁用，CI攻击系统已初始化，初始高度: " + this.m_20186_());
    }

    /**
     * Registers every synced accessor with its starting value. A client entity uses these until
     * the server's values arrive, which is why IS_SPAWNING begins true and ATTACK_TYPE_ID begins
     * at CI_ATTACK's ordinal.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(IS_IDLE, true);
        this.m_20088_().m_135372_(IS_MOVING, false);
        this.m_20088_().m_135372_(IS_ATTACKING, false);
        this.m_20088_().m_135372_(IS_SPAWNING, true);
        this.m_20088_().m_135372_(IS_DESCENDING, false);

        // CI攻击系统同步变量
        this.m_20088_().m_135372_(IS_PLAYING_CI_ANIM, false);
        this.m_20088_().m_135372_(ATTACK_TYPE_ID, AttackWeightSystem.AttackType.CI_ATTACK.ordinal());
    }

    /**
     * Server only. This starts the 230-tick spawn phase with the entity locked in place and no
     * gravity. The CI system is initialized but stays inactive until the descent ends. An entity
     * loaded after its first spawn tick (hasElevated) keeps the state m_7378_ restored.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.m_9236_().m_5776_() && !this.hasElevated) {
            // 服务器端：开始生成动画
            this.spawnAnimTimer = SPAWN_ANIM_DURATION;
            this.m_20088_().m_135381_(IS_SPAWNING, true);

            // 设置为不可移动
            this.m_20331_(true);
            // 设置为无重力
            this.m_20242_(true);

            // 初始化CI攻击系统
            this.ciAttackSystem.initialize();
            // 禁用CI攻击系统（在生成和下降期间）
            this.ciAttackSystem.setActive(false);

            System.out.println("[XxilianEntity3] 实体已添加到世界，开始生成动画，当前高度: " + this.m_20186_());
        }
    }

    /**
     * Runs on both sides, and both count down the damage cooldown. The client also tracks its
     * animation timer and logs every 100 ticks. The server steps the glide and, once both the
     * spawning flag and the descent are over, switches the CI system on if needed and updates it.
     * landOnGround clears isDescending inside handleDescending, so the CI update already runs on
     * the landing tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // 客户端时更新攻击动画状态
        if (this.m_9236_().m_5776_()) {
            updateClientAnimationState();

            // 调试：检查CI动画状态
            if (this.f_19797_ % 100 == 0) {
                boolean isCiPlaying = this.m_20088_().m_135370_(IS_PLAYING_CI_ANIM);
                AttackWeightSystem.AttackType currentType = getClientAttackType();
                System.out.println("[XxilianEntity3] 客户端动画状态: 播放中=" + isCiPlaying +
                        ", 攻击类型=" + currentType.getId());
            }
        }

        // 更新伤害冷却
        if (damageCooldown > 0) {
            damageCooldown--;
        }

        // 下降时不锁定位置，让降落逻辑处理位置
        if (this.isDescending && !this.m_9236_().m_5776_()) {
            handleDescending();
        }

        // 下降完成后更新CI攻击系统
        if (!this.m_9236_().m_5776_() && !this.isDescending && !this.m_20088_().m_135370_(IS_SPAWNING)) {
            // Covers entities whose CI system was left inactive, such as one loaded after landing.
            // landOnGround already activates the system on a normal landing, so this branch does
            // not log then.
            if (!this.ciAttackSystem.isActive()) {
                this.ciAttackSystem.setActive(true);
                System.out.println("[XxilianEntity3] 下降完成，激活CI攻击系统");
            }
            this.ciAttackSystem.update();
        }
    }

    /**
     * 客户端更新动画状态
     */
    private void updateClientAnimationState() {
        // The timer counts ticks since IS_PLAYING_CI_ANIM went true on this client, and drops to 0
        // whenever the flag is false or the synced type changes. getAttackAnimationProgress and
        // getAttackAnimationTimer read it.
        boolean isCiPlaying = this.m_20088_().m_135370_(IS_PLAYING_CI_ANIM);
        AttackWeightSystem.AttackType currentType = getClientAttackType();

        // 检测攻击类型变化
        if (currentType != lastClientAttackType) {
            this.clientAnimationTimer = 0;
            lastClientAttackType = currentType;
            System.out.println("[XxilianEntity3] 客户端检测到攻击类型改变: " + currentType.getId());
        }

        if (isCiPlaying) {
            this.clientAnimationTimer++;
        } else {
            this.clientAnimationTimer = 0;
        }
    }

    /**
     * While IS_SPAWNING is set, the method returns before the movement check. Only the server has
     * a nonzero spawnAnimTimer (set in onAddedToWorld or m_7378_), so a client just returns here.
     * Example for a fresh spawn: the first call takes 230 to 229 and enters the hover state, the
     * call reaching 1 fires the command, and the call reaching 0 runs finishSpawning, 230 calls in
     * all.
     */
    @Override
    public void m_6075_() {
        super.m_6075_();

        // 检查是否在生成动画中
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            // 生成动画期间，不更新移动相关逻辑，由动画控制器统一控制

            // 处理生成动画计时
            if (this.spawnAnimTimer > 0) {
                this.spawnAnimTimer--;

                // 在生成动画第一帧进入悬浮状态（仅触发一次，且在Photon指令之前）
                if (!this.hasElevated && this.spawnAnimTimer == SPAWN_ANIM_DURATION - 1) {
                    enterHoverState();
                    this.hasElevated = true;
                    System.out.println("[XxilianEntity3] 生成动画第一帧，已相对拔高30格高度: " + this.m_20186_());
                }

                // 在生成动画结束前触发Photon指令
                if (!this.hasTriggeredSpawnPhoton && this.spawnAnimTimer <= SPAWN_PHOTON_TICK) {
                    triggerSpawnPhotonCommand();
                    this.hasTriggeredSpawnPhoton = true;
                }

                if (this.spawnAnimTimer <= 0) {
                    // 生成动画结束
                    finishSpawning();
                }
                // 生成动画期间不更新移动状态
            }
            // 生成动画期间，不更新移动检测，避免干扰下落动画
            return;
        }

        // 检测移动状态
        this.movementCheckTimer++;
        // Only horizontal displacement over the last five ticks counts. Example: dx 0.006 and dz
        // 0.008 give 0.000036 + 0.000064 = 0.0001, which is not above the threshold, so the entity
        // stays idle. The glide changes only Y, so it never marks the entity as moving.
        if (this.movementCheckTimer >= MOVEMENT_CHECK_INTERVAL) {
            this.movementCheckTimer = 0;

            if (!this.m_9236_().m_5776_()) {
                // 不检测高度变化（因为下降也会导致高度变化）
                double dx = this.m_20185_() - lastX;
                double dz = this.m_20189_() - lastZ;

                // 计算水平移动距离（忽略高度变化）
                double horizontalDistanceSqr = dx * dx + dz * dz;
                boolean isActuallyMoving = horizontalDistanceSqr > 0.0001;

                // 无论何时都同步移动状态
                this.m_20088_().m_135381_(IS_MOVING, isActuallyMoving);
                // IS_IDLE stays false while IS_ATTACKING is set, even if the entity stands still,
                // so the idle and attack clips do not both play.
                this.m_20088_().m_135381_(IS_IDLE, !isActuallyMoving && !this.m_20088_().m_135370_(IS_ATTACKING));
                lastX = this.m_20185_();
                lastY = this.m_20186_();
                lastZ = this.m_20189_();
            }
        }
    }

    /**
     * 触发生成动画Photon指令（在生成动画剩余1 tick时执行）
     * 指令：/photon fx xl:gh6 entity <本实体UUID> 0 1 0 0 0 0 1 1 1 0 false false
     */
    private void triggerSpawnPhotonCommand() {
        // Runs only on the server, where the level can be cast to ServerLevel. The command targets
        // this entity by its UUID string and is dispatched through the server's command source
        // with 4 passed to m_81325_; a result above 0 is logged as success. The sound plays after
        // either result, but any exception, including a failed cast, skips it and is only logged
        // to stderr.
        if (this.m_9236_().m_5776_()) return;

        try {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();

            // 执行Photon指令：对妖姬3号释放法术效果
            String command = "/photon fx xl:gh6 entity " + this.m_20149_() + " 0 1 0 0 0 0 1 1 1 0 false false";

            // 创建命令源
            CommandSourceStack source = serverLevel.m_7654_().m_129893_().m_81324_().m_81325_(4);

            // 执行命令
            int result = serverLevel.m_7654_().m_129892_().m_230957_(source, command);

            if (result > 0) {
                System.out.println("[XxilianEntity3] 生成动画6秒时Photon指令执行成功，结果: " + result);
                System.out.println("[XxilianEntity3] 执行指令: " + command);
            } else {
                System.out.println("[XxilianEntity3] 生成动画6秒时Photon指令执行失败，结果: " + result);
            }

            // 播放额外的音效
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11736_,
                    this.m_5720_(), 0.8F, 1.0F);

        } catch (Exception e) {
            System.err.println("[XxilianEntity3] 执行生成动画Photon指令时出错: " + e.getMessage());
        }
    }

    /**
     * 进入悬浮状态：无重力并清除移动与导航
     */
    private void enterHoverState() {
        // Zeroes the motion and stops navigation so the countdown holds the entity still. No Y
        // change is made, so the hover happens wherever the entity was added.
        if (this.m_9236_().m_5776_()) return;

        // 设置为无重力，防止下落
        this.m_20242_(true);

        // 清除所有移动
        this.m_20334_(0, 0, 0);

        // 清除导航
        this.m_21573_().m_26573_();
    }

    /**
     * 处理下降动画（160 tick = 8秒降到地面）
     */
    private void handleDescending() {
        // Called once per server tick while isDescending is set. Each step does not ease from the
        // current height: it places the entity at targetGroundY + (1 - progress), so the first
        // step moves it to just under one block above the ground column, wherever it hovered.
        // Example with ground 64: tick 1 gives 64.99375, tick 80 gives 64.5, and tick 160 calls
        // landOnGround instead of moving.
        this.descendTimer++;

        if (this.descendTimer >= DESCEND_DURATION) {
            // 下降动画结束
            landOnGround();
            return;
        }

        // 计算下降进度（0到1）
        float progress = (float) this.descendTimer / DESCEND_DURATION;

        double currentY = this.m_20186_();
        // 从地面上方1格线性降到目标地面高度
        double targetY = targetGroundY + (1.0 - progress) * 1.0;
        targetY = Math.max(targetY, targetGroundY);

        // 设置新的位置
        this.m_6034_(this.m_20185_(), targetY, this.m_20189_());

        // 每20 tick（约1秒）打印一次下降信息
        if (this.descendTimer % 20 == 0) {
            System.out.println("[XxilianEntity3] 下降中，高度: " + currentY +
                    ", 目标地面: " + targetGroundY + ", 进度: " + progress * 100 + "%");
        }
    }

    /**
     * 降落到地面
     */
    private void landOnGround() {
        // Ends the descent in order. The synced flag is cleared along with the field, so clients
        // stop the descend loop. The entity is then snapped to targetGroundY, and gravity and the
        // m_20331_ flag set in onAddedToWorld are cleared. Finally the CI system is switched on,
        // so m_8119_ updates it in this same tick.
        this.isDescending = false;
        this.m_20088_().m_135381_(IS_DESCENDING, false);
        this.descendTimer = 0;

        // 设置到目标地面高度
        this.m_6034_(this.m_20185_(), targetGroundY, this.m_20189_());

        // 取消无重力，让实体正常受重力影响
        this.m_20242_(false);

        // 确保移动状态为false
        this.m_20088_().m_135381_(IS_MOVING, false);
        this.m_20088_().m_135381_(IS_IDLE, true);

        // 允许移动（现在不再被锁定）
        this.m_20331_(false);

        // 激活CI攻击系统
        this.ciAttackSystem.setActive(true);

        System.out.println("[XxilianEntity3] 下降完成，已着陆在高度: " + targetGroundY +
                "，AI保持禁用状态，CI攻击系统已激活");
    }

    /**
     * 结束生成动画
     */
    private void finishSpawning() {
        // Clearing IS_SPAWNING first lets the movement check and the idle and yc1 controllers run,
        // and isDescending is set in the same call so the CI gate in m_8119_ still waits for
        // landing. The ground is the MOTION_BLOCKING height of the column that contains the
        // entity: Math.floor maps x -3.4 to -4, where a plain cast would give -3.
        this.m_20088_().m_135381_(IS_SPAWNING, false);

        // 获取地面高度
        int groundHeight = this.m_9236_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(this.m_20185_()),
                (int) Math.floor(this.m_20189_())
        );

        // 设置目标地面高度
        this.targetGroundY = groundHeight;

        // 开始下降
        this.isDescending = true;
        this.m_20088_().m_135381_(IS_DESCENDING, true);
        this.descendTimer = 0;

        System.out.println("[XxilianEntity3] 生成动画完成，开始下降到地面，目标高度: " + targetGroundY);
    }

    /**
     * Registers a single FloatGoal at priority 0 and no other goals; the constructor also passes
     * true to m_21557_.
     */
    @Override
    protected void m_8099_() {
        // 禁用所有AI目标
        System.out.println("[XxilianEntity3] AI永久禁用，只注册基础目标");

        // 只保留浮在水面的目标
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /**
     * Left empty, like m_5997_, m_147240_ and m_7324_, so these hooks do nothing for this entity.
     */
    @Override
    public void m_7334_(Entity entity) {
        // 禁用被其他实体推动
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // 禁用推动速度
    }

    /**
     * Returns false in every state; the phase check before the final return does not change the
     * result.
     */
    @Override
    public boolean m_6094_() {
        // 任何状态下都不可被推动
        if (this.isDescending || this.m_20088_().m_135370_(IS_SPAWNING)) {
            return false;
        }
        return false;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // 重写击退方法，完全阻止击退
    }

    /**
     * Rejects all damage while the synced spawning flag or the descent field is set, and while
     * damageCooldown is above zero; during the cooldown only the largest rejected amount is kept
     * in lastDamageAmount. Otherwise at most 10 points go to the superclass, and if it accepts the
     * hit the cooldown restarts at 5 and lastDamageAmount resets. Example: a 25-point hit applies
     * as 10, and hits in the following five ticks return false.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 生成动画期间无敌
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            return false; // 生成期间无敌
        }

        // 下降过程中无敌
        if (this.isDescending) {
            return false;
        }

        // 检查伤害冷却
        if (this.damageCooldown > 0) {
            // 在冷却期间，只记录但不造成硬直
            lastDamageAmount = Math.max(lastDamageAmount, amount);
            System.out.println("[XxilianEntity3] 伤害冷却中，跳过此次伤害");
            return false;
        }

        // 限制最大伤害为10点
        float limitedAmount = Math.min(amount, 10.0f);

        // 调用父类处理伤害
        boolean hurtResult = super.m_6469_(source, limitedAmount);

        if (hurtResult) {
            // 成功承受伤害后开始冷却
            this.damageCooldown = DAMAGE_COOLDOWN_DURATION;
            this.lastDamageAmount = 0;
        }

        return hurtResult;
    }

    // idle动画：处于IDLE状态时播放，生成中不播放
    private PlayState idleAnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在生成中，不播放idle动画
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            return PlayState.STOP;
        }

        // IS_IDLE is written only on the server, so this loop follows the server's five-tick
        // movement check and landOnGround.
        if (this.m_20088_().m_135370_(IS_IDLE)) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }
        return PlayState.STOP;
    }

    // move动画：处于MOVE状态且不在攻击时播放，生成中不播放
    private PlayState moveAnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在生成中，不播放move动画
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            return PlayState.STOP;
        }

        // Walk loops only when the server saw horizontal movement in the last window and no attack
        // flag is set.
        if (this.m_20088_().m_135370_(IS_MOVING) && !this.m_20088_().m_135370_(IS_ATTACKING)) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        }
        return PlayState.STOP;
    }

    // spawn动画：生成时播放（230 tick），不循环
    private PlayState spawnAnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在生成中，播放spawn动画
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            // The predicate keeps returning this single-play clip for as long as the synced flag
            // holds, which the server keeps set for the 230-tick countdown.
            return event.setAndContinue(RawAnimation.begin().thenPlay("spawn"));
        }
        return PlayState.STOP;
    }

    // attack动画：当妖姬3号处于攻击状态时，播放attack动画
    private PlayState attackAnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在生成中，不播放attack动画
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            return PlayState.STOP;
        }

        if (this.m_20088_().m_135370_(IS_ATTACKING)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("attack"));
        }
        return PlayState.STOP;
    }

    // yc1动画：生成结束后持续循环播放
    private PlayState yc1AnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在生成中，不播放yc1动画
        if (this.m_20088_().m_135370_(IS_SPAWNING)) {
            return PlayState.STOP;
        }

        // Loops whenever spawning is over, so it layers with the descend controller during the
        // glide and with idle, walk or the CI clips afterwards.
        return event.setAndContinue(RawAnimation.begin().thenLoop("yc1"));
    }

    // descend动画：下降时播放
    private PlayState descendAnimPredicate(AnimationState<XxilianEntity3> event) {
        // 如果正在下降中，播放descend动画
        if (this.m_20088_().m_135370_(IS_DESCENDING)) {
            // Reads the synced IS_DESCENDING flag, not the isDescending field, so clients follow
            // the server's glide.
            return event.setAndContinue(RawAnimation.begin().thenLoop("descend"));
        }
        return PlayState.STOP;
    }

    // ci动画：根据攻击类型播放CI或TCI攻击动画
    private PlayState ciAnimPredicate(AnimationState<XxilianEntity3> event) {
        // Both the ci and ci_attack controllers call this method, so wasCiPlaying and
        // ciAnimationResetCounter are shared between them. The first call to see the flag rise
        // resets its own controller and zeroes the counter, and later calls already see
        // wasCiPlaying as true. The counter then absorbs five STOP results across both controllers
        // before ci (or tci, for any other type) is played. Here m_20164_ returns this object's
        // isDescending field.
        boolean isSpawning = this.m_20088_().m_135370_(IS_SPAWNING);
        boolean isCiPlaying = this.m_20088_().m_135370_(IS_PLAYING_CI_ANIM);

        // 在生成或下降期间不播放CI动画
        if (isSpawning || this.m_20164_()) {
            return PlayState.STOP;
        }

        // 如果CI动画刚开始，重置动画
        if (!this.wasCiPlaying && isCiPlaying) {
            event.getController().forceAnimationReset();
            this.ciAnimationResetCounter = 0;
        }
        this.wasCiPlaying = isCiPlaying;

        // 检查CI动画是否应该播放
        if (isCiPlaying) {
            // 延迟重置计数器，确保动画有足够时间播放
            if (this.ciAnimationResetCounter < CI_ANIM_RESET_DELAY) {
                this.ciAnimationResetCounter++;
                return PlayState.STOP;
            }

            // 根据攻击类型播放不同的动画
            AttackWeightSystem.AttackType attackType = getClientAttackType();
            if (attackType == AttackWeightSystem.AttackType.CI_ATTACK) {
                // 播放正常CI动画
                return event.setAndContinue(RawAnimation.begin().thenPlay("ci"));
            } else {
                // 播放TCI动画（但动画控制器名称是"ci"）
                return event.setAndContinue(RawAnimation.begin().thenPlay("tci"));
            }
        }

        // 重置动画状态
        if (!isCiPlaying && this.ciAnimationResetCounter > 0) {
            this.ciAnimationResetCounter = 0;
        }

        return PlayState.STOP;
    }

    /**
     * Adds eight controllers that run side by side, each with its own predicate except ci and
     * ci_attack, which share ciAnimPredicate. The number is the transition length in ticks: 5 for
     * all except ci_attack, which uses 10.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "idle", 5, this::idleAnimPredicate));
        data.add(new AnimationController<>(this, "move", 5, this::moveAnimPredicate));
        data.add(new AnimationController<>(this, "spawn", 5, this::spawnAnimPredicate));
        data.add(new AnimationController<>(this, "attack", 5, this::attackAnimPredicate));
        data.add(new AnimationController<>(this, "yc1", 5, this::yc1AnimPredicate));
        data.add(new AnimationController<>(this, "descend", 5, this::descendAnimPredicate));
        data.add(new AnimationController<>(this, "ci", 5, this::ciAnimPredicate)); // 添加CI动画控制器

        // 专用CI攻击控制器
        data.add(new AnimationController<>(this, "ci_attack", 10, this::ciAnimPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * GeckoLib's animation clock comes from the entity's tick counter, the same value that the
     * client debug log in m_8119_ tests against 100.
     */
    @Override
    public double getTick(Object object) {
        return this.f_19797_;
    }

    /**
     * Uses Forge's NetworkHooks spawn packet for this entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public SoundEvent m_7975_(DamageSource ds) {
        return SoundEvents.f_11895_;
    }

    @Override
    public SoundEvent m_5592_() {
        return SoundEvents.f_11891_;
    }

    /**
     * Starts from Monster.m_33035_ and sets seven attribute values on the returned builder.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22276_, 500.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22277_, 50.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22282_, 3.0);
    }

    // 检查是否正在生成中
    public boolean isSpawning() {
        // Reads the synced flag, so it gives the same answer on client and server once data has
        // arrived.
        return this.m_20088_().m_135370_(IS_SPAWNING);
    }

    // 检查是否正在下降
    @Override
    public boolean m_20164_() {
        // Returns the isDescending field (set by finishSpawning, landOnGround and m_7378_), not
        // the synced IS_DESCENDING flag.
        return isDescending;
    }

    // 重写移除方法，确保移除时禁用攻击系统
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Switches the attack system off before the superclass removal runs, whatever the removal
        // reason.
        if (this.ciAttackSystem != null) {
            this.ciAttackSystem.setActive(false);
        }
        super.m_142687_(reason);
    }

    // 获取伤害冷却状态（用于调试）
    public boolean isInDamageCooldown() {
        return this.damageCooldown > 0;
    }

    // 获取伤害冷却剩余时间
    public int getDamageCooldown() {
        return this.damageCooldown;
    }

    // 获取当前高度（用于调试）
    public double getCurrentHeight() {
        return this.m_20186_();
    }

    @Override
    public void m_7324_(Entity entity) {
        // 不推动其他实体
    }

    // 获取当前下降进度（0到1）
    public float getDescendProgress() {
        // Returns 1 whenever no descent is running, including during the spawn countdown.
        // Otherwise it returns descendTimer / 160, so 40 ticks in gives 0.25.
        if (!isDescending) return 1.0f;
        return (float) descendTimer / DESCEND_DURATION;
    }

    // ========== CI攻击系统相关方法 ==========

    /**
     * 获取CI攻击系统
     */
    public CIAttackSystem getCIAttackSystem() {
        return this.ciAttackSystem;
    }

    /**
     * 触发CI攻击（供外部调用）
     */
    public void triggerCIAttack() {
        // Does nothing on the client or when there is no system; on the server it delegates
        // straight to triggerAttack.
        if (!this.m_9236_().m_5776_() && this.ciAttackSystem != null) {
            this.ciAttackSystem.triggerAttack();
        }
    }

    /**
     * 同步攻击类型到客户端
     */
    public void syncAttackTypeToClient(AttackWeightSystem.AttackType attackType) {
        // Only the server writes the ordinal; getClientAttackType reads it back on clients.
        if (!this.m_9236_().m_5776_()) {
            // 服务器端：同步攻击类型到客户端
            this.m_20088_().m_135381_(ATTACK_TYPE_ID, attackType.ordinal());
            System.out.println("[XxilianEntity3] 同步攻击类型到客户端: " + attackType.getId());
        }
    }

    /**
     * 获取客户端的攻击类型
     */
    public AttackWeightSystem.AttackType getClientAttackType() {
        // On the server this always returns CI_ATTACK, because the synced value is read only on
        // the client. An out-of-range ordinal also falls back to CI_ATTACK.
        if (this.m_9236_().m_5776_()) {
            // 客户端：从同步数据获取攻击类型
            int ordinal = this.m_20088_().m_135370_(ATTACK_TYPE_ID);
            if (ordinal >= 0 && ordinal < AttackWeightSystem.AttackType.values().length) {
                return AttackWeightSystem.AttackType.values()[ordinal];
            }
        }
        return AttackWeightSystem.AttackType.CI_ATTACK;
    }

    /**
     * 获取当前攻击类型
     */
    public AttackWeightSystem.AttackType getCurrentAttackType() {
        // Server answers come from the attack system itself; client answers come from the synced
        // ordinal through getClientAttackType.
        if (!this.m_9236_().m_5776_() && this.ciAttackSystem != null) {
            return this.ciAttackSystem.getCurrentAttackType();
        }
        return getClientAttackType();
    }

    /**
     * 获取攻击动画进度（0到1）
     */
    public float getAttackAnimationProgress() {
        // On clients, progress is clientAnimationTimer over a fixed length, capped at 1: 150 ticks
        // for CI_ATTACK and 4000 otherwise. Example: 75 ticks into a CI attack gives 0.5, and 6000
        // ticks into a TCI attack gives 1.0. A client with no CI animation playing gets 0.
        if (!this.m_9236_().m_5776_() && this.ciAttackSystem != null) {
            return this.ciAttackSystem.getAnimationProgress();
        } else if (this.m_20088_().m_135370_(IS_PLAYING_CI_ANIM)) {
            // 客户端：根据攻击类型和计时器计算进度
            AttackWeightSystem.AttackType attackType = getClientAttackType();
            int duration = attackType == AttackWeightSystem.AttackType.CI_ATTACK ? 150 : 4000;
            return Math.min(1.0f, (float) this.clientAnimationTimer / duration);
        }
        return 0.0f;
    }

    /**
     * 获取攻击动画计时器
     */
    public int getAttackAnimationTimer() {
        if (!this.m_9236_().m_5776_() && this.ciAttackSystem != null) {
            return this.ciAttackSystem.getAnimationTimer();
        }
        return this.clientAnimationTimer;
    }

    /**
     * 获取当前攻击时长（tick）
     */
    public int getCurrentAttackDuration() {
        // Client durations use the same fixed 150 and 4000 as getAttackAnimationProgress, so the
        // two must change together.
        if (!this.m_9236_().m_5776_() && this.ciAttackSystem != null) {
            return this.ciAttackSystem.getCurrentAttackDuration();
        } else {
            AttackWeightSystem.AttackType attackType = getClientAttackType();
            return attackType == AttackWeightSystem.AttackType.CI_ATTACK ? 150 : 4000;
        }
    }

    /**
     * 检查是否正在播放TCI攻击
     */
    public boolean isTCIAttack() {
        // The server side asks the attack system and falls back to CI_ATTACK without one, so
        // isTCIAttack and isCIAttack differ only in the constant they compare against.
        AttackWeightSystem.AttackType attackType = this.m_9236_().m_5776_() ?
                getClientAttackType() :
                (this.ciAttackSystem != null ?
                        this.ciAttackSystem.getCurrentAttackType() :
                        AttackWeightSystem.AttackType.CI_ATTACK);

        return attackType == AttackWeightSystem.AttackType.TCI_ATTACK;
    }

    /**
     * 检查是否正在播放普通CI攻击
     */
    public boolean isCIAttack() {
        AttackWeightSystem.AttackType attackType = this.m_9236_().m_5776_() ?
                getClientAttackType() :
                (this.ciAttackSystem != null ?
                        this.ciAttackSystem.getCurrentAttackType() :
                        AttackWeightSystem.AttackType.CI_ATTACK);

        return attackType == AttackWeightSystem.AttackType.CI_ATTACK;
    }

    // NBT保存/加载
    @Override
    public void m_7380_(CompoundTag tag) {
        // Besides the CI system's own tag, this stores the phase fields, the cooldown, the spawn
        // countdown and the synced attack ordinal, so m_7378_ can rebuild the same phase. The key
        // strings must match the ones read there.
        super.m_7380_(tag);

        // 保存CI攻击系统状态
        if (this.ciAttackSystem != null) {
            tag.m_128365_("CIAttackSystem", this.ciAttackSystem.save());
        }

        // 保存下降动画状态
        tag.m_128379_("hasElevated", this.hasElevated);
        tag.m_128379_("isDescending", this.isDescending);
        tag.m_128405_("descendTimer", this.descendTimer);
        tag.m_128347_("targetGroundY", this.targetGroundY);

        // 保存伤害冷却
        tag.m_128350_("lastDamageAmount", this.lastDamageAmount);
        tag.m_128405_("damageCooldown", this.damageCooldown);

        // 保存生成动画状态
        tag.m_128405_("spawnAnimTimer", this.spawnAnimTimer);
        tag.m_128379_("hasTriggeredSpawnPhoton", this.hasTriggeredSpawnPhoton);

        // 保存攻击类型
        tag.m_128405_("attackType", this.m_20088_().m_135370_(ATTACK_TYPE_ID));

        System.out.println("[XxilianEntity3] 已保存实体状态数据");
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Keys missing from the tag read as 0 or false, so an entity saved without them loads in
        // the grounded state. After the fields are restored, the synced flags and the m_20331_ and
        // m_20242_ flags are rebuilt, checking the countdown first and the descent second. A
        // countdown already at 1 with no command sent yet fires the command during loading.
        super.m_7378_(tag);

        // 加载CI攻击系统状态
        if (this.ciAttackSystem != null && tag.m_128441_("CIAttackSystem")) {
            this.ciAttackSystem.load(tag.m_128469_("CIAttackSystem"));
        }

        // 加载下降动画状态
        this.hasElevated = tag.m_128471_("hasElevated");
        this.isDescending = tag.m_128471_("isDescending");
        this.m_20088_().m_135381_(IS_DESCENDING, this.isDescending);
        this.descendTimer = tag.m_128451_("descendTimer");
        this.targetGroundY = tag.m_128459_("targetGroundY");

        // 加载伤害冷却
        this.lastDamageAmount = tag.m_128457_("lastDamageAmount");
        this.damageCooldown = tag.m_128451_("damageCooldown");

        // 加载生成动画状态
        this.spawnAnimTimer = tag.m_128451_("spawnAnimTimer");
        this.hasTriggeredSpawnPhoton = tag.m_128471_("hasTriggeredSpawnPhoton");

        // 加载攻击类型
        if (tag.m_128441_("attackType")) {
            int attackTypeOrdinal = tag.m_128451_("attackType");
            // An out-of-range number is ignored, which leaves the CI_ATTACK default from m_8097_.
            if (attackTypeOrdinal >= 0 && attackTypeOrdinal < AttackWeightSystem.AttackType.values().length) {
                this.m_20088_().m_135381_(ATTACK_TYPE_ID, attackTypeOrdinal);
            }
        }

        // 如果加载时正在生成中，重新激活生成状态
        if (this.spawnAnimTimer > 0) {
            this.m_20088_().m_135381_(IS_SPAWNING, true);
            this.m_20331_(true);
            this.m_20242_(true);

            // 如果已到触发时机但尚未触发Photon指令
            if (!this.hasTriggeredSpawnPhoton && this.spawnAnimTimer <= SPAWN_PHOTON_TICK) {
                triggerSpawnPhotonCommand();
                this.hasTriggeredSpawnPhoton = true;
            }
        } else if (this.isDescending) {
            // 如果加载时正在下降中，重新激活下降状态
            this.m_20088_().m_135381_(IS_SPAWNING, false);
            this.m_20331_(true); // 下降时保持不可移动
            this.m_20242_(true); // 下降时保持无重力
        } else {
            // 正常状态
            this.m_20088_().m_135381_(IS_SPAWNING, false);
            this.m_20331_(false);
            this.m_20242_(false);
        }

        System.out.println("[XxilianEntity3] 已加载实体状态数据，生成动画计时器: " + this.spawnAnimTimer +
                ", 已触发Photon指令: " + this.hasTriggeredSpawnPhoton);
    }
}
