/*
 * Runs a timed, multi-stage attack for an XxilianEntity2, driven by handleCwmfAttack, which the
 * caller invokes with a rising progress counter up to 600. At fixed progress values it moves the
 * attacker relative to its target and freezes nearby Mob AI. It later starts a wall-clock particle
 * timer, spawns a CwgjEntity with a damage zone, and binds a command-driven effect to the target;
 * at 600 it undoes all of this. Ysb is called on every call and Ysc once at its own time. All
 * state is static and shared across attackers: one Cwgj reference, one timer, one current
 * attacker, and maps of paused mobs, emptied goal selectors and attacker-to-target links.
 */
package net.drabetra.xl.entity.entity1;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.entity.CwgjEntity;

public class Cwmf1 {

    // 常量定义
    public static final int ANIMATION_DURATION = 600; // 30秒 = 600 tick
    public static final int CWGJ_SPAWN_TIME = 120; // 6秒 = 120 tick，在第6秒生成Cwgj
    public static final int GOLDEN_PARTICLES_START_TIME = 100; // 5秒 = 100 tick，在第5秒生成金色粒子
    /**
     * 480 equals 600 minus 120, so a Cwgj spawned at progress 120 reaches the end of this lifetime
     * at progress 600, the same call in which handleCwmfAttack removes it.
     */
    public static final int CWGJ_DURATION = 480; // Cwgj实体的持续时间 24秒 = 480 tick
    /**
     * Used in performTeleport as the distance from the target along the target-to-attacker
     * direction, so the attacker lands 20 blocks from the target on its own side.
     */
    public static final double TELEPORT_DISTANCE = 20.0; // 传送距离
    /**
     * Half the edge of an axis-aligned box rather than a sphere radius: the box is 80 blocks on
     * each side. Its center is read after performTeleport returns.
     */
    public static final double PAUSE_RANGE = 40.0; // 生物暂停的范围
    /**
     * Offsets are computed as (random - 0.5) * 30, which spans -15 to +15, giving a 30 by 30
     * square centred on the target.
     */
    private static final double GOLDEN_PARTICLE_AREA_SIZE = 30.0; // 金色粒子30x30区域
    private static final double GOLDEN_PARTICLE_MIN_Y_OFFSET = 0.0; // 金色粒子最小高度
    private static final double GOLDEN_PARTICLE_MAX_Y_OFFSET = 30.0; // 金色粒子最大高度
    /**
     * Each point sends 1+2+1+1 = 5 particles in spawnSingleGoldenParticle, so one batch of 50
     * points sends 250 particles.
     */
    private static final int GOLDEN_PARTICLES_PER_BATCH = 50; // 每次生成的金色粒子数量
    /**
     * Converted to milliseconds at 50 ms per tick, giving a 250 ms wall-clock period for the Timer
     * rather than a tick-counted one.
     */
    private static final int GOLDEN_PARTICLE_SPAWN_INTERVAL = 5; // 每5 tick生成一次

    // 存储被暂停的生物及其原始状态
    private static final Map<UUID, MobPauseData> PAUSED_MOBS = new ConcurrentHashMap<>();
    // 存储当前活跃的Cwgj实体
    private static CwgjEntity activeCwgjEntity = null;
    // 金色粒子生成定时器
    private static Timer goldenParticleTimer = null;
    /**
     * The timer task reads this field each time it runs, so a later startGoldenParticleTimer call
     * redirects the batches to the new attacker.
     */
    private static XxilianEntity2 currentAttacker = null;
    // 存储攻击者与目标的映射
    private static final Map<UUID, LivingEntity> ATTACKER_TARGET_MAP = new ConcurrentHashMap<>();
    // 存储已经绑定过光子效果的目标
    private static final Set<UUID> PHOTON_BOUND_TARGETS = new HashSet<>();
    // 存储被清空的目标选择器及放回其目标的操作
    private static final Map<GoalSelector, Runnable> PAUSED_GOALS = new ConcurrentHashMap<>();

    /**
     * 在第1tick执行传送和暂停逻辑
     */
    public static void executeCwmfTeleportAndPause(XxilianEntity2 attacker) {
        // Order matters: the target is recorded before the teleport, and pauseMobsInRange reads
        // the attacker's position only after performTeleport, so the freeze box is centred on the
        // new spot.
        try {
            // 获取攻击目标
            LivingEntity target = attacker.m_5448_();
            // With no target from m_5448_ nothing is stored in ATTACKER_TARGET_MAP, so the later
            // steps fall back to whatever m_5448_ returns at that time.
            if (target == null) {
                System.out.println("[Cwmf1] 警告: 没有找到攻击目标，无法执行传送");
                return;
            }

            // 存储攻击者与目标的映射
            ATTACKER_TARGET_MAP.put(attacker.m_20148_(), target);

            // 执行传送逻辑
            performTeleport(attacker, target);

            // 暂停40格范围内的生物
            pauseMobsInRange(attacker.m_9236_(), attacker.m_20182_(), PAUSE_RANGE, attacker);

            System.out.println("[Cwmf1] CWMF传送和暂停逻辑执行完成");

        } catch (Exception e) {
            System.err.println("[Cwmf1] 执行CWMF传送和暂停时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 在第6秒（120 tick）时Cwgj生成逻辑
     */
    public static void spawnCwgjAtTarget(XxilianEntity2 attacker) {
        try {
            // 获取攻击目标
            LivingEntity target = attacker.m_5448_();
            // The current target is checked before the stored one. A stored target is therefore
            // used only while m_5448_ still returns some entity; otherwise the spawn is skipped.
            if (target == null) {
                System.out.println("[Cwmf1] 警告: 没有找到攻击目标，无法生成Cwgj");
                return;
            }

            // 优先使用映射中记录的目标
            if (ATTACKER_TARGET_MAP.containsKey(attacker.m_20148_())) {
                // Overrides the current target with the one captured at progress 1.
                target = ATTACKER_TARGET_MAP.get(attacker.m_20148_());
            }

            // 如果已经有Cwgj实体，先移除它
            if (activeCwgjEntity != null && activeCwgjEntity.m_6084_()) {
                // Removes a living earlier Cwgj and clears the field first, so at most one tracked
                // Cwgj exists. The damage zone is registered with radius 35 and the same 480-tick
                // duration as the entity's lifetime.
                activeCwgjEntity.m_146870_();
                activeCwgjEntity = null;
            }

            // 在目标上空生成Cwgj实体
            activeCwgjEntity = CwgjEntity.spawnAboveTarget(target, -30.0f);

            // 将Cwgj的伤害区域添加到伤害系统中
            // 使用35格半径，480 tick持续时间
            GoldenParticleDamageSystem.addDamageZone(activeCwgjEntity, 35.0f, CWGJ_DURATION);

            // 设置Cwgj实体的生命周期
            activeCwgjEntity.setLifetime(CWGJ_DURATION);

            // 播放生成效果
            playSpawnEffects(activeCwgjEntity);

            // 为攻击目标绑定光子效果
            bindPhotonEffectToTarget(attacker, target);

            System.out.println("[Cwmf1] 在目标 " + target.m_7755_().getString() + " 上空30格生成Cwgj实体");
            // With CWGJ_DURATION at 480, this prints 480 / 20.0 = 24.0 seconds.
            System.out.println("[Cwmf1] Cwgj将持续 " + CWGJ_DURATION + " tick (" + (CWGJ_DURATION/20.0) + " 秒)");

        } catch (Exception e) {
            System.err.println("[Cwmf1] 生成Cwgj时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 为攻击目标绑定光子效果
     */
    private static void bindPhotonEffectToTarget(XxilianEntity2 attacker, LivingEntity target) {
        try {
            Level level = attacker.m_9236_();
            // The cast on the next line depends on this check, because only the non-client branch
            // reaches it.
            if (level.m_5776_()) {
                System.out.println("[Cwmf1] 客户端不执行光子效果绑定");
                return;
            }

            ServerLevel serverLevel = (ServerLevel) level;

            // 检查目标是否已经绑定过光子效果
            if (PHOTON_BOUND_TARGETS.contains(target.m_20148_())) {
                System.out.println("[Cwmf1] 目标已经绑定过光子效果，跳过: " + target.m_7755_().getString());
                return;
            }

            // 为目标添加临时标签
            String targetTag = "cwmf_target_" + (System.currentTimeMillis() % 100000);
            // The command selects its entity by tag, so this tag is what ties @e[tag=...,limit=1]
            // to this target. The suffix is milliseconds mod 100000; for example 1234567 ms gives
            // cwmf_target_34567.
            target.m_20049_(targetTag);

            // 执行光子效果绑定命令
            String command = String.format(
                    "photon fx xl:hhh entity @e[tag=%s,limit=1] 0 2.5 0 0 0 0 1 1 1 0 false false look",
                    targetTag
            );

            // 执行命令
            System.out.println("[Cwmf1] 执行光子效果命令: " + command);
            // Brigadier's execute runs the command synchronously, so the tag only has to exist
            // until this call returns. Failures are caught inside executeCommand, so the UUID is
            // recorded below either way.
            executeCommand(serverLevel, command);

            // 记录已经绑定的目标
            PHOTON_BOUND_TARGETS.add(target.m_20148_());

            // 延迟移除标签
            serverLevel.m_7654_().execute(() -> {
                // Queued on the server executor after the command has already been dispatched, so
                // the selector has resolved before the tag goes away.
                target.m_20137_(targetTag);
                System.out.println("[Cwmf1] 已移除临时标签: " + targetTag);
            });

            System.out.println("[Cwmf1] 已为仇恨目标 " + target.m_7755_().getString() + " 绑定光子效果，偏移位置: 0 2.5 0");

        } catch (Exception e) {
            System.err.println("[Cwmf1] 绑定光子效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 执行命令的辅助方法
     */
    private static void executeCommand(ServerLevel level, String command) {
        // Builds a command source from the server's own source at permission level 4 and runs the
        // string through the server's dispatcher.
        try {
            // 使用服务器命令调度器执行命令
            CommandDispatcher<CommandSourceStack> dispatcher =
                    level.m_7654_().m_129892_().m_82094_();

            CommandSourceStack source = level.m_7654_().m_129893_().m_81325_(4) // OP权限
                    .m_81324_()
                    .m_81327_(level);

            // A parse or execution exception is caught and only its message is printed, so callers
            // continue as if the command ran.
            dispatcher.execute(command, source);

        } catch (Exception e) {
            System.err.println("[Cwmf1] 执行命令失败: " + e.getMessage());
        }
    }

    /**
     * 移除目标的光子效果（如果需要）
     */
    private static void removePhotonEffectFromTarget(XxilianEntity2 attacker) {
        // Returns silently when no target is recorded for this attacker, when the stored target is
        // null or m_6084_ is false, or when running on a client.
        try {
            if (!ATTACKER_TARGET_MAP.containsKey(attacker.m_20148_())) {
                return;
            }

            // Uses the target stored at progress 1, not the current m_5448_ result.
            LivingEntity target = ATTACKER_TARGET_MAP.get(attacker.m_20148_());
            if (target == null || !target.m_6084_()) {
                return;
            }

            Level level = attacker.m_9236_();
            if (level.m_5776_()) {
                return;
            }

            ServerLevel serverLevel = (ServerLevel) level;

            // 添加临时标签
            String targetTag = "remove_fx_" + (System.currentTimeMillis() % 100000);
            // Uses the same tag-then-select pattern as the bind step, with a different prefix and
            // the same millisecond suffix.
            target.m_20049_(targetTag);

            // 执行移除效果的命令
            String command = String.format(
                    "photon fx remove entity @e[tag=%s,limit=1] true",
                    targetTag
            );

            System.out.println("[Cwmf1] 执行移除光子效果命令: " + command);
            executeCommand(serverLevel, command);

            // 从已绑定集合中移除
            PHOTON_BOUND_TARGETS.remove(target.m_20148_());

            // 延迟移除标签
            serverLevel.m_7654_().execute(() -> {
                target.m_20137_(targetTag);
                System.out.println("[Cwmf1] 已移除光子效果并清除标签");
            });

        } catch (Exception e) {
            System.err.println("[Cwmf1] 移除光子效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 在目标上空随机生成金色末影粒子
     */
    public static void spawnGoldenParticlesAboveTarget(XxilianEntity2 attacker) {
        // Called on the server thread through the timer task's execute hand-off. It reads the
        // current m_5448_ target each time, so particles follow retargeting.
        try {
            // 获取攻击目标
            LivingEntity target = attacker.m_5448_();
            if (target == null) {
                System.out.println("[Cwmf1] 警告: 没有找到攻击目标，无法生成金色粒子");
                return;
            }

            Level level = attacker.m_9236_();
            if (level.m_5776_()) {
                return;
            }

            ServerLevel serverLevel = (ServerLevel) level;
            Vec3 targetPos = target.m_20182_();

            // 生成金色粒子
            for (int i = 0; i < GOLDEN_PARTICLES_PER_BATCH; i++) {
                // 随机位置在30x30区域内，高度在目标上方0-30格
                double offsetX = (Math.random() - 0.5) * GOLDEN_PARTICLE_AREA_SIZE;
                double offsetZ = (Math.random() - 0.5) * GOLDEN_PARTICLE_AREA_SIZE;
                // Height ranges from 0 to 30 above the target. For example, target at (100, 64,
                // 200) with X random 0.9 and Y random 0.5 gives x = 100 + 0.4 * 30 = 112 and y =
                // 64 + 15 = 79.
                double offsetY = GOLDEN_PARTICLE_MIN_Y_OFFSET +
                        Math.random() * (GOLDEN_PARTICLE_MAX_Y_OFFSET - GOLDEN_PARTICLE_MIN_Y_OFFSET);

                double x = targetPos.f_82479_ + offsetX;
                double y = targetPos.f_82480_ + offsetY;
                double z = targetPos.f_82481_ + offsetZ;

                // 生成多条粒子线（假线路径效果）
                spawnSingleGoldenParticle(serverLevel, x, y, z);
            }

            // One sound per batch, played at the target's block position with volume 0.5 and pitch
            // 1.5, after all 50 points are sent.
            level.m_5594_(
                    null,
                    target.m_20183_(),
                    SoundEvents.f_144243_, // 虚空不祥的声音
                    target.m_5720_(),
                    0.5f, // 较小音量
                    1.5f  // 较高音调
            );

        } catch (Exception e) {
            System.err.println("[Cwmf1] 生成金色粒子时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 生成单条金色粒子线
     */
    private static void spawnSingleGoldenParticle(ServerLevel serverLevel, double x, double y, double z) {
        // Four sends at the same point with their own count, spread and speed values. One try
        // wraps them all, so a failing send skips the remaining sends for this point only.
        try {
            // 生成主粒子
            serverLevel.m_8767_(
                    ParticleTypes.f_123747_, // 电火花粒子
                    x, y, z, // 位置
                    1, // 数量
                    0.2,
                    0.2,
                    0.2,
                    0.0
            );

            // 生成辅助粒子
            serverLevel.m_8767_(
                    ParticleTypes.f_175830_,
                    x, y, z,
                    2, // 数量
                    0.3,
                    0.3,
                    0.3,
                    0.1
            );

            // 生成闪光粒子
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_, // 闪光粒子
                    x, y, z,
                    1,
                    0.1,
                    0.1,
                    0.1,
                    0.0
            );

            // 生成龙息效果粒子
            serverLevel.m_8767_(
                    ParticleTypes.f_123810_, // 龙息
                    x, y, z,
                    1,
                    0.15,
                    0.15,
                    0.15,
                    0.05
            );

        } catch (Exception e) {
            System.err.println("[Cwmf1] 生成金色粒子效果时出错: " + e.getMessage());
        }
    }

    /**
     * 启动金色粒子生成定时器
     */
    public static void startGoldenParticleTimer(XxilianEntity2 attacker) {
        // The previous timer is cancelled first, so only one Timer runs. java.util.Timer fires on
        // its own background thread, which is why the task hands the world work to the server
        // executor instead of touching the level directly.
        try {
            // 停止之前的定时器
            stopGoldenParticleTimer();

            // 设置当前攻击者引用
            currentAttacker = attacker;

            // 创建新的定时器
            goldenParticleTimer = new Timer();

            // 创建定时任务
            TimerTask particleTask = new TimerTask() {
                // When the attacker is null or m_6084_ is false, the task cancels its own timer
                // through stopGoldenParticleTimer, so batches stop even before progress reaches
                // 600.
                @Override
                public void run() {
                    // 检查攻击者是否仍然有效
                    if (currentAttacker != null && currentAttacker.m_6084_()) {
                        // 在目标上空生成金色粒子（交给服务器线程执行）
                        currentAttacker.m_9236_().m_7654_().execute(() -> spawnGoldenParticlesAboveTarget(currentAttacker));
                    } else {
                        // 如果攻击者无效，停止定时器
                        stopGoldenParticleTimer();
                    }
                }
            };

            // 计算间隔时间（5 tick = 250毫秒）
            long delay = GOLDEN_PARTICLE_SPAWN_INTERVAL * 50L; // 1 tick = 50毫秒

            // 启动定时器，每隔5 tick执行一次
            goldenParticleTimer.scheduleAtFixedRate(particleTask, 0, delay);

            // The initial delay is 0, so the first batch is queued at once, then every 250 ms of
            // wall time. Server lag does not slow it.
            System.out.println("[Cwmf1] 金色粒子生成定时器已启动，间隔: " + GOLDEN_PARTICLE_SPAWN_INTERVAL + " tick");

        } catch (Exception e) {
            System.err.println("[Cwmf1] 启动金色粒子定时器时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 停止金色粒子生成定时器
     */
    public static void stopGoldenParticleTimer() {
        // Calling this when no timer exists does nothing. Nulling the field lets
        // startGoldenParticleTimer create a fresh Timer, since a cancelled Timer cannot be
        // scheduled again.
        try {
            if (goldenParticleTimer != null) {
                goldenParticleTimer.cancel();
                goldenParticleTimer = null;
                System.out.println("[Cwmf1] 金色粒子生成定时器已停止");
            }
        } catch (Exception e) {
            System.err.println("[Cwmf1] 停止金色粒子定时器时出错: " + e.getMessage());
        }
    }

    /**
     * 播放Cwgj生成效果
     */
    private static void playSpawnEffects(CwgjEntity cwgj) {
        // Effects are sent only from the server side, where the level can be cast to ServerLevel.
        if (cwgj.m_9236_().m_5776_()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) cwgj.m_9236_();
        Vec3 pos = cwgj.m_20182_();

        // 播放生成音效
        cwgj.m_9236_().m_5594_(
                null,
                cwgj.m_20183_(),
                SoundEvents.f_11860_,
                cwgj.m_5720_(),
                2.0f, // 大音量
                0.5f  // 低音调
        );

        // 生成生成粒子效果
        for (int i = 0; i < 50; i++) {
            // Fifty points are spaced evenly around a circle with a step of 2π/50 ≈ 0.126 rad,
            // each at a random radius from 2 to 5. For example, i = 0 with radius 3.5 lands at
            // pos.x + 3.5, pos.z.
            double angle = i * Math.PI * 2 / 50;
            double radius = 2.0 + Math.random() * 3.0;
            double x = pos.f_82479_ + Math.cos(angle) * radius;
            double z = pos.f_82481_ + Math.sin(angle) * radius;
            // The first particle sits one block above the ring with spread only on Y (0.5); the
            // second sits at ring height with two particles.
            serverLevel.m_8767_(
                    ParticleTypes.f_123747_,
                    x, pos.f_82480_ + 1.0, z,
                    1, 0.0, 0.5, 0.0, 0.0
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123760_,
                    x, pos.f_82480_, z,
                    2, 0.1, 0.1, 0.1, 0.1
            );
        }
    }

    /**
     * 在CWMF动画播放期间，每tick调用此方法
     */
    public static void handleCwmfAttack(XxilianEntity2 attacker, int progress) {
        // 第1tick：执行传送和暂停逻辑
        if (progress == 1) {
            // Each stage matches progress by equality, so a stage runs only if the caller passes
            // exactly that value, and repeating a value repeats the stage.
            executeCwmfTeleportAndPause(attacker);
        }

        // 第5秒（100 tick）：开始金色末影粒子（持续到攻击结束）
        if (progress == GOLDEN_PARTICLES_START_TIME) {
            // The timer then runs on its own until progress 600 or until the attacker stops
            // passing m_6084_.
            startGoldenParticleTimer(attacker);
            System.out.println("[Cwmf1] 5秒后开始生成金色粒子");
        }

        // 第6秒（120 tick）：生成Cwgj
        if (progress == CWGJ_SPAWN_TIME) {
            // Runs 20 progress steps after the particle timer starts.
            spawnCwgjAtTarget(attacker);
        }

        // 调用Ysb处理火球逻辑
        Ysb.handleCwmfAttack(attacker, progress);

        // 第10秒（200 tick）：交给Ysc处理
        if (progress == Ysc.PARTICLE_SPHERE_SPAWN_TIME) {
            // Ysc is invoked only at its own PARTICLE_SPHERE_SPAWN_TIME value, while Ysb above
            // gets every call.
            Ysc.handleCwmfAttack(attacker, progress);
        }

        // 第30秒（600 tick）：恢复所有生物移动
        if (progress == ANIMATION_DURATION) {
            // This resumes every paused mob globally. removePhotonEffectFromTarget must run before
            // the ATTACKER_TARGET_MAP entry is removed below, because it looks the target up
            // there.
            resumeAllPausedMobs();

            // 停止金色粒子生成
            stopGoldenParticleTimer();

            // 移除Cwgj实体
            if (activeCwgjEntity != null && activeCwgjEntity.m_6084_()) {
                // Cwgj is removed here at the same progress its 480-tick lifetime ends, and the
                // field is cleared so a later attack starts fresh.
                activeCwgjEntity.m_146870_();
                activeCwgjEntity = null;
            }

            // 移除目标的光子效果（Cwmf特效结束）
            removePhotonEffectFromTarget(attacker);

            // 清理伤害系统
            GoldenParticleDamageSystem.clearAllZones();

            // 清理粒子生成器
            GoldenParticleSpawner.cleanupAllParticles();

            // 清理Ysb的火球
            Ysb.cleanupAllFireballs();

            Ysb.cleanupAllFireballs(); // 清理Ysb的火球

            // 移除攻击者映射
            ATTACKER_TARGET_MAP.remove(attacker.m_20148_());

            System.out.println("[Cwmf1] Cwmf攻击结束，清理所有资源");
        }
    }

    /**
     * 执行传送逻辑
     */
    private static void performTeleport(XxilianEntity2 attacker, LivingEntity target) {
        // Direction is target-to-attacker normalised in 3D, and the new spot is target + direction
        // * 20. For example, target (0,64,0) and attacker (3,68,0) give a difference of (3,4,0),
        // length 5, direction (0.6,0.8,0) and a destination of (12,80,0).
        try {
            Vec3 attackerPos = attacker.m_20182_();
            Vec3 targetPos = target.m_20182_();

            // 计算从目标到攻击者的方向向量（标准化）
            // 这个方向表示从目标"后方"指向攻击者
            Vec3 direction = attackerPos.m_82546_(targetPos).m_82541_();

            // 如果方向向量太小，使用默认方向
            if (direction.m_82556_() < 0.0001) {
                // 如果攻击者和目标在同一位置，使用随机方向
                double angle = attacker.m_217043_().m_188500_() * Math.PI * 2;
                // Used when the positions coincide and the normalised vector has almost zero
                // squared length. The fallback is horizontal, with its angle taken from m_188500_
                // times 2π.
                direction = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            }

            // 计算新位置：目标位置 + 方向 * 20格
            // 这样攻击者会出现在目标后方20格的位置
            Vec3 teleportPos = targetPos.m_82549_(direction.m_82490_(TELEPORT_DISTANCE));

            // 总是执行Y轴调整
            teleportPos = adjustYPosition(attacker.m_9236_(), teleportPos);

            // 实体将保持原始朝向，不自动看向目标

            // 设置实体位置
            attacker.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

            // 播放传送效果
            playTeleportEffects(attacker);

            System.out.println("[Cwmf1] 实体已传送到目标后方 " + TELEPORT_DISTANCE + " 格位置");
            System.out.println("[Cwmf1] 原始位置: " + attackerPos + ", 新位置: " + teleportPos);

        } catch (Exception e) {
            System.err.println("[Cwmf1] 传送失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 调整Y坐标确保不在方块内
     */
    private static Vec3 adjustYPosition(Level level, Vec3 position) {
        // The Y value can only rise or stay the same. Example: y = 70.5 with air from block 70
        // down to 65 and non-air at 64 gives groundY 64 and max(65, 70.5) = 70.5. If block 70 is
        // not air, the loop does not run, giving max(71, 70.5) = 71.
        double x = position.f_82479_;
        double y = position.f_82480_;
        double z = position.f_82481_;

        // 向下查找合适的着陆点
        int groundY = (int) y;
        BlockPos checkPos = BlockPos.m_274561_(x, groundY, z);

        // 向下跳过空气方块，直到遇到非空气方块
        while (groundY > 0 && level.m_46859_(checkPos)) {
            // Descends one block at a time while m_46859_ reports true, stopping at groundY 0.
            groundY--;
            checkPos = checkPos.m_7495_();
        }

        // 取地面上方一格与原高度中的较高者
        double newY = Math.max(groundY + 1, y);

        // 如果原位置是可行走的，使用原Y坐标
        if (isWalkablePosition(level, x, y, z)) {
            newY = y;
        }

        return new Vec3(x, newY, z);
    }

    /**
     * 检查位置是否可行走
     */
    private static boolean isWalkablePosition(Level level, double x, double y, double z) {
        // True only when m_46859_ is false for the block below and true for the block at the
        // position. When the start block is not air this is false, so a raise from adjustYPosition
        // stands.
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockPos belowPos = pos.m_7495_();

        // 检查脚下是否实心，当前位置是否空气
        boolean hasSolidBelow = !level.m_46859_(belowPos);
        boolean isAirAtPos = level.m_46859_(pos);

        return hasSolidBelow && isAirAtPos;
    }

    /**
     * 播放传送效果
     */
    private static void playTeleportEffects(XxilianEntity2 attacker) {
        // Called after m_6021_, so sound and particles use the post-teleport position.
        if (attacker.m_9236_().m_5776_()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) attacker.m_9236_();

        // 播放传送音效
        attacker.m_9236_().m_5594_(
                null,
                attacker.m_20183_(),
                SoundEvents.f_11852_,
                attacker.m_5720_(),
                1.0f,
                1.0f
        );

        // 生成传送粒子效果
        for (int i = 0; i < 10; i++) {
            // Each of the 10 particles gets a per-axis offset from m_188583_ scaled by 0.5 around
            // the attacker.
            double offsetX = attacker.m_217043_().m_188583_() * 0.5;
            double offsetY = attacker.m_217043_().m_188583_() * 0.5;
            double offsetZ = attacker.m_217043_().m_188583_() * 0.5;

            serverLevel.m_8767_(
                    ParticleTypes.f_123760_,
                    attacker.m_20185_() + offsetX,
                    attacker.m_20186_() + offsetY,
                    attacker.m_20189_() + offsetZ,
                    1, 0.0, 0.0, 0.0, 0.0
            );
        }
    }

    /**
     * 暂停范围内生物的移动逻辑（禁用AI）
     */
    private static void pauseMobsInRange(Level level, Vec3 center, double range, XxilianEntity2 attacker) {
        // The filter passes only Mobs other than the attacker for which m_6084_ is true, so
        // players and other non-Mob living entities are never frozen.
        if (level.m_5776_()) {
            return; // 客户端不执行
        }

        // 获取范围内的所有生物
        AABB aabb = new AABB(
                center.f_82479_ - range, center.f_82480_ - range, center.f_82481_ - range,
                center.f_82479_ + range, center.f_82480_ + range, center.f_82481_ + range
        );

        List<LivingEntity> mobs = level.m_6443_(
                LivingEntity.class,
                aabb,
                entity -> entity != attacker &&
                        entity.m_6084_() &&
                        entity instanceof Mob
        );

        int pausedCount = 0;
        for (LivingEntity entity : mobs) {
            if (entity instanceof Mob) {
                Mob mob = (Mob) entity;

                // 保存原始状态
                MobPauseData pauseData = new MobPauseData(mob);
                // The snapshot is taken before pauseMobAI changes anything, so hadNoAi and
                // originalSpeed hold the pre-freeze values that resumeMobAI restores.
                PAUSED_MOBS.put(mob.m_20148_(), pauseData);

                // 禁用AI
                pauseMobAI(mob);

                pausedCount++;
                System.out.println("[Cwmf1] 已暂停生物移动: " + mob.m_7755_().getString() +
                        " (UUID: " + mob.m_20148_() + ")");
            }
        }

        System.out.println("[Cwmf1] 已暂停 " + pausedCount + " 个生物的移动");
    }

    /**
     * 暂停生物AI
     */
    private static void pauseMobAI(Mob mob) {
        // All steps share one try. An exception stops the remaining steps for this mob, but its
        // MobPauseData is already stored, so it is still resumed later.
        try {
            // 停止导航
            mob.m_21573_().m_26573_();

            // 停止移动
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);

            // 清除所有目标
            mob.m_6710_(null);
            mob.m_6703_(null);

            // 停止所有AI目标
            disableGoalSelector(mob.f_21345_);

            // Both selectors passed to disableGoalSelector are emptied. enableGoalSelector is
            // later called on the same two fields and puts their goals back.
            disableGoalSelector(mob.f_21346_);
            // 设置移动速度为0
            mob.m_7910_(0.0f);

            // 禁用大脑活动
            stopBrainActivity(mob);

            System.out.println("[Cwmf1] 生物AI已暂停: " + mob.m_7755_().getString());

        } catch (Exception e) {
            System.err.println("[Cwmf1] 暂停生物AI时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 停止大脑活动
     */
    private static void stopBrainActivity(Mob mob) {
        // m_21557_(true) is called on both the normal and the exception path, so the flag is set
        // even when the first call throws. resumeMobAI later restores it from hadNoAi.
        try {
            // 方法1：停止所有大脑活动
            mob.m_6274_().m_276084_();

            // 方法2：禁用AI的执行
            mob.m_21557_(true); // 禁用AI

        } catch (Exception e) {
            System.err.println("[Cwmf1] 停止大脑活动时出错: " + e.getMessage());
            // 备用方法：直接禁用AI
            mob.m_21557_(true);
        }
    }

    /**
     * 禁用目标选择器 - 使用反射访问
     */
    private static void disableGoalSelector(GoalSelector goalSelector) {
        // Depends on a declared field named availableGoals. If that lookup or access throws, the
        // fallback removes goals through m_262460_ without saving a snapshot, so
        // enableGoalSelector has no closure to run and only calls m_25373_.
        try {
            // 使用反射获取availableGoals字段
            Field availableGoalsField = GoalSelector.class.getDeclaredField("availableGoals");
            availableGoalsField.setAccessible(true);

            // 获取availableGoals集合
            Set<Goal> availableGoals = (Set<Goal>) availableGoalsField.get(goalSelector);

            // 保存所有目标，恢复时放回（已暂停的保留第一次保存的）
            List<Goal> savedGoals = List.copyOf(availableGoals);
            // The snapshot is copied before the clear below. putIfAbsent keeps the first closure
            // because a second disable of an already emptied selector would snapshot an empty set
            // and restore nothing.
            PAUSED_GOALS.putIfAbsent(goalSelector, () -> availableGoals.addAll(savedGoals));

            // 清空所有目标
            availableGoals.clear();

            System.out.println("[Cwmf1] 已清空目标选择器的所有目标");

        } catch (Exception e) {
            System.err.println("[Cwmf1] 反射访问目标选择器失败: " + e.getMessage());

            // 备用方法：尝试使用公开API
            try {
                // The predicate matches every goal, so all are removed.
                goalSelector.m_262460_(goal -> true); // 移除所有目标
            } catch (Exception ex) {
                System.err.println("[Cwmf1] 备用方法也失败: " + ex.getMessage());
            }
        }
    }

    /**
     * 恢复所有被暂停的生物移动（恢复AI）
     */
    public static void resumeAllPausedMobs() {
        // Mobs that are null or fail m_6084_ are skipped but still dropped by the clear below. An
        // exception for one mob is printed and the loop continues.
        int resumedCount = 0;

        for (Map.Entry<UUID, MobPauseData> entry : PAUSED_MOBS.entrySet()) {
            UUID mobId = entry.getKey();
            MobPauseData pauseData = entry.getValue();

            try {
                if (pauseData.mob != null && pauseData.mob.m_6084_()) {
                    // 恢复AI
                    resumeMobAI(pauseData.mob, pauseData);
                    resumedCount++;
                }
            } catch (Exception e) {
                System.err.println("[Cwmf1] 恢复生物AI时出错 (UUID: " + mobId + "): " + e.getMessage());
            }
        }

        // 清空暂停列表
        PAUSED_MOBS.clear();
        // Also discards closures for mobs that were not resumed, so their selectors are no longer
        // held here.
        PAUSED_GOALS.clear();

        System.out.println("[Cwmf1] 已恢复 " + resumedCount + " 个生物的移动");
    }

    /**
     * 恢复生物AI
     */
    private static void resumeMobAI(Mob mob, MobPauseData pauseData) {
        // Restores the AI flag first, then speed and goals, then calls m_21862_ on the brain with
        // the level's m_46468_ and m_46467_ values.
        try {
            // 恢复AI状态
            mob.m_21557_(pauseData.hadNoAi); // 使用原始AI状态

            // 停止当前导航
            mob.m_21573_().m_26573_();

            // 恢复移动速度
            mob.m_7910_((float) pauseData.originalSpeed);

            // 恢复目标选择器
            enableGoalSelector(mob.f_21345_);

            // The same two selector fields as in pauseMobAI, so each finds the closure stored for
            // it.
            enableGoalSelector(mob.f_21346_);

            // 刷新大脑
            mob.m_6274_().m_21862_(mob.m_9236_().m_46468_(), mob.m_9236_().m_46467_());

            System.out.println("[Cwmf1] 生物AI已恢复: " + mob.m_7755_().getString());

        } catch (Exception e) {
            System.err.println("[Cwmf1] 恢复生物AI时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 启用目标选择器
     */
    private static void enableGoalSelector(GoalSelector goalSelector) {
        // remove() makes each saved closure run at most once. m_25373_ is still called when no
        // closure exists, as after the reflection fallback.
        try {
            // 放回暂停时保存的目标
            Runnable restoreGoals = PAUSED_GOALS.remove(goalSelector);
            if (restoreGoals != null) {
                restoreGoals.run();
            }
            goalSelector.m_25373_();
        } catch (Exception e) {
            System.err.println("[Cwmf1] 启用目标选择器时出错: " + e.getMessage());
        }
    }

    /**
     * 生物暂停数据类
     */
    private static class MobPauseData {
        /**
         * An immutable snapshot taken once at construction, before any freeze step runs.
         */
        public final Mob mob;
        public final double originalSpeed;
        public final Vec3 originalPosition;
        public final boolean hadNoAi;

        public MobPauseData(Mob mob) {
            this.mob = mob;
            // Read with m_6113_ and written back with m_7910_ in resumeMobAI, cast to float.
            this.originalSpeed = mob.m_6113_(); // 获取移动速度
            this.originalPosition = mob.m_20182_();
            // Read with m_21525_ and passed unchanged to m_21557_ in resumeMobAI.
            this.hadNoAi = mob.m_21525_(); // 获取是否已禁用AI
        }
    }
}
