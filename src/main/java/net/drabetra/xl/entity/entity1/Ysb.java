/*
 * Spawns a ring of fireballs drawn only with particles around an attacker's target, moves each one
 * toward a point above that target, and removes it when it hits or runs out of lifetime.
 * handleCwmfAttack is the entry point: at the spawn progress it calls spawnFireballCircle. That
 * call adds twelve ParticleFireball objects to the static activeFireballs list, plays spawn
 * effects and sounds, and starts a background thread. Every 50 ms the thread queues a pass on the
 * server that calls update and then render on each fireball, and removes dead ones with hit or
 * fade effects. The list and the Random are static and shared by every call, so
 * cleanupAllFireballs empties them for all attackers at once.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Ysb {
    // 参数
    public static final int SPAWN_TIME = 120;
    /**
     * The drop from the spawn point to the aim point, one block above the target, is 19 blocks.
     */
    public static final double SPAWN_HEIGHT = 20.0;
    /**
     * With the 19-block drop, the straight spawn-to-aim distance is sqrt(10² + 19²) ≈ 21.5 blocks.
     */
    public static final double CIRCLE_RADIUS = 10.0;
    public static final int FIREBALL_COUNT = 12;
    /**
     * Each fireball scales this by 0.8 to 1.2, giving 0.4 to 0.6 blocks per pass.
     */
    public static final float FIREBALL_VELOCITY = 0.5f;
    /**
     * Counted in update passes, not milliseconds.
     */
    public static final int FIREBALL_LIFETIME = 80;
    /**
     * Tested after each move; a fireball closer than this to its aim point dies as a hit.
     */
    public static final double HIT_DISTANCE = 1.5;

    /**
     * Shared between spawn calls and every update thread they start; read and written on the
     * server thread only, the update threads just check whether it is empty.
     */
    private static final List<ParticleFireball> activeFireballs = new ArrayList<>();
    /**
     * One generator shared by the constructor and all effect methods.
     */
    private static Random random = new Random();

    /**
     * A fireball with no world entity behind it; it exists only as this object in activeFireballs
     * and is drawn as particles on each pass.
     */
    private static class ParticleFireball {
        public Vec3 position;
        public Vec3 velocity;
        public Vec3 target;
        public int age;
        public boolean isDead;
        public float size;
        public float red, green, blue;

        public ParticleFireball(Vec3 position, Vec3 target) {
            this.position = position;
            this.target = target;
            this.age = 0;
            this.isDead = false;
            // Starting dust size, from 1.0 to 1.5, which render shrinks with age.
            this.size = 1.0f + random.nextFloat() * 0.5f;

            // 随机颜色 (橙色到红色)
            this.red = 1.0f;
            this.green = 0.4f + random.nextFloat() * 0.3f;
            this.blue = 0.1f;

            // 计算朝向目标的速度
            Vec3 direction = target.m_82546_(position).m_82541_();
            // At speed 0.5 over about 21.5 blocks the flight takes about 43 passes, so the lift
            // added on the next line is 0.005 × 42 ≈ 0.21 per pass.
            float speed = FIREBALL_VELOCITY * (0.8f + random.nextFloat() * 0.4f);
            // 抬高初速，抵消n次更新累计的重力下落 0.01 * n * (n - 1) / 2，使弧线落在目标点
            this.velocity = direction.m_82490_(speed).m_82520_(0, 0.005 * (target.m_82554_(position) / speed - 1), 0);
        }

        /**
         * Called once per pass from the queued server task, always before render.
         */
        public void update() {
            if (isDead) return;

            age++;
            // Position moves before gravity is applied, so gravity only bends the next step.
            // Direction is fixed at spawn and never re-aimed; the spawn velocity is raised so the
            // arc that gravity bends comes down on the target.
            position = position.m_82549_(velocity);
            // 添加轻微重力效果
            velocity = velocity.m_82520_(0, -0.01, 0);

            // Hit is tested before lifetime, so a fireball that reaches the target on its last
            // pass still dies as a hit.
            if (position.m_82554_(target) < HIT_DISTANCE) {
                isDead = true;
                return;
            }

            // The test is strictly greater, so the fireball survives pass 80 and dies on pass 81.
            if (age > FIREBALL_LIFETIME) {
                isDead = true;
            }
        }

        /**
         * A fireball marked dead by the update just before draws nothing on that pass.
         */
        public void render(ServerLevel level) {
            if (isDead) return;

            // Size shrinks linearly with age: a size of 1.2 at age 40 draws 0.6, and the size
            // reaches 0 at age 80.
            float particleSize = size * (1.0f - age / (float)FIREBALL_LIFETIME);
            level.m_8767_(
                    new DustParticleOptions(
                            new Vec3(red, green, blue).m_252839_(),
                            particleSize
                    ),
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    1, // 粒子数量
                    0, 0, 0, // 随机偏移
                    0 // 速度
            );

            // 添加拖尾粒子效果
            for (int i = 0; i < 3; i++) {
                // Trail particles scatter within ±0.1 of the centre on each axis.
                double trailX = position.f_82479_ + (random.nextDouble() - 0.5) * 0.2;
                double trailY = position.f_82480_ + (random.nextDouble() - 0.5) * 0.2;
                double trailZ = position.f_82481_ + (random.nextDouble() - 0.5) * 0.2;

                level.m_8767_(ParticleTypes.f_123744_,
                        trailX, trailY, trailZ,
                        0, // 数量为0时偏移值作为运动方向
                        (random.nextDouble() - 0.5) * 0.1,
                        (random.nextDouble() - 0.5) * 0.1,
                        (random.nextDouble() - 0.5) * 0.1,
                        0.05);
            }

            // 偶尔添加火花
            if (random.nextFloat() < 0.3f) {
                level.m_8767_(ParticleTypes.f_123815_,
                        position.f_82479_, position.f_82480_, position.f_82481_,
                        1, 0.1, 0.1, 0.1, 0.02);
            }

            // A second particle type is added on about one pass in five.
            if (random.nextFloat() < 0.2f) {
                level.m_8767_(ParticleTypes.f_123762_,
                        position.f_82479_, position.f_82480_, position.f_82481_,
                        1, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    /**
     * Any exception is caught and printed; a failure partway through leaves the fireballs added so
     * far in the list without starting a thread for them.
     */
    public static void spawnFireballCircle(LivingEntity attacker, LivingEntity target) {
        try {
            if (target == null || attacker == null) {
                System.out.println("[Ysb] 警告: 攻击者或目标为空，无法生成火球");
                return;
            }

            Level level = attacker.m_9236_();
            // Nothing spawns when m_5776_ is true; past this check the level is cast to
            // ServerLevel, which the particle and update code need.
            if (level.m_5776_()) return;

            ServerLevel serverLevel = (ServerLevel) level;
            Vec3 targetPos = target.m_20182_();

            System.out.println("[Ysb] 开始生成粒子火球圆，目标: " +
                    target.m_7755_().getString());

            // 清除已死亡的火球
            cleanupDeadFireballs();

            // 生成火球环状着陆
            for (int i = 0; i < FIREBALL_COUNT; i++) {
                // The angles are evenly spaced: with 12 fireballs each step is 30°, so i = 3 gives
                // π/2 and an X/Z offset of (0, 10).
                double angle = 2 * Math.PI * i / FIREBALL_COUNT;
                double offsetX = Math.cos(angle) * CIRCLE_RADIUS;
                double offsetZ = Math.sin(angle) * CIRCLE_RADIUS;

                double spawnX = targetPos.f_82479_ + offsetX;
                double spawnY = targetPos.f_82480_ + SPAWN_HEIGHT;
                double spawnZ = targetPos.f_82481_ + offsetZ;

                Vec3 spawnPos = new Vec3(spawnX, spawnY, spawnZ);
                // All fireballs aim at one point, fixed from the target's position at spawn; a
                // target that moves later is not followed.
                Vec3 targetPosWithOffset = targetPos.m_82520_(0, 1.0, 0); // 向上偏移一点

                // The list is shared, so these fireballs join any still flying from an earlier
                // call.
                activeFireballs.add(new ParticleFireball(spawnPos, targetPosWithOffset));

                // 生成时的特效
                spawnCreationEffects(serverLevel, spawnX, spawnY, spawnZ);
            }

            // 播放音效
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11874_,
                    target.m_5720_(),
                    2.0f, 0.8f);

            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11936_,
                    target.m_5720_(),
                    1.5f, 1.2f);

            // The total includes fireballs left over from earlier calls.
            System.out.println("[Ysb] 粒子火球圆生成完成，总计: " +
                    activeFireballs.size() + " 个火球");

            // 启动线程处理火球物理和渲染
            startUpdateThread(serverLevel);

        } catch (Exception e) {
            System.err.println("[Ysb] 生成粒子火球圆时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The thread only paces the work by sleeping and queuing tasks; all reads and writes of
     * fireball state happen inside the tasks run on the server.
     */
    private static void startUpdateThread(ServerLevel level) {
        new Thread(() -> {
            try {
                long startTime = System.currentTimeMillis();
                long maxDuration = 4000; // 4秒最大持续时间

                // The loop ends when no fireballs remain or 4 seconds have passed. At 50 ms per
                // pass that is at most about 80 passes, close to FIREBALL_LIFETIME. Each pass is
                // queued to run on the server thread.
                while (!activeFireballs.isEmpty() &&
                        (System.currentTimeMillis() - startTime) < maxDuration) {

                    // 每次刷新交给服务器线程执行，火球列表只在服务器线程上读写
                    level.m_7654_().execute(() -> {
                        // Dead fireballs are collected and removed after the loop, because
                        // removing from activeFireballs during the for-each would break the
                        // iteration.
                        List<ParticleFireball> toRemove = new ArrayList<>();

                        for (ParticleFireball fireball : activeFireballs) {
                            // 更新位置
                            fireball.update();

                            // 渲染粒子
                            fireball.render(level);

                            // 检查是否死亡
                            if (fireball.isDead) {
                                toRemove.add(fireball);

                                // 生成爆炸/消失特效
                                if (fireball.age < FIREBALL_LIFETIME * 0.8) {
                                    // A fireball that dies before age 64 (80 × 0.8) can only have
                                    // died by reaching the target, so it explodes; a lifetime
                                    // death at age 81 fades instead.
                                    spawnHitEffects(level, fireball.position);
                                } else {
                                    spawnFadeEffects(level, fireball.position);
                                }
                            }
                        }

                        // 移除死亡的火球
                        activeFireballs.removeAll(toRemove);
                    });

                    // The sleep only throttles queuing; the loop does not wait for the queued task
                    // to finish before checking the list again.
                    Thread.sleep(50); // 50ms刷新一次
                }

                // 线程结束清理
                level.m_7654_().execute(() -> {
                    // This runs after the loop ends, for example when 4 seconds pass with
                    // fireballs still alive: those fade where they are and the list is emptied.
                    if (!activeFireballs.isEmpty()) {
                        // 最后一次清理
                        for (ParticleFireball fireball : activeFireballs) {
                            spawnFadeEffects(level, fireball.position);
                        }
                        activeFireballs.clear();
                    }
                });

                System.out.println("[Ysb] 粒子火球更新线程结束");

            } catch (Exception e) {
                // Also catches the InterruptedException that Thread.sleep can throw, which ends
                // the loop.
                System.err.println("[Ysb] 火球更新线程出错: " + e.getMessage());
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Draws a ring of 20 particles at radius 0.5 to 1.0 in the horizontal plane at the spawn
     * height, plus a centre flash and a burst.
     */
    private static void spawnCreationEffects(ServerLevel level, double x, double y, double z) {
        // 生成时的光效
        for (int i = 0; i < 20; i++) {
            double angle = 2 * Math.PI * i / 20;
            double radius = 0.5 + random.nextDouble() * 0.5;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            level.m_8767_(ParticleTypes.f_123744_,
                    x + offsetX, y, z + offsetZ,
                    1, 0, 0, 0, 0.02);
        }

        // 中心闪光
        level.m_8767_(ParticleTypes.f_123747_,
                x, y, z,
                1, 0, 0, 0, 0);

        // 爆炸式生成
        for (int i = 0; i < 10; i++) {
            // The offset on each axis is a random value from 0 to 0.3.
            level.m_8767_(ParticleTypes.f_123810_,
                    x, y, z,
                    1, random.nextDouble() * 0.3, random.nextDouble() * 0.3,
                    random.nextDouble() * 0.3, 0.1);
        }
    }

    /**
     * Used for fireballs that die before 80% of their lifetime; it is the only effect method that
     * also plays a sound at the death position.
     */
    private static void spawnHitEffects(ServerLevel level, Vec3 position) {
        // 爆炸效果
        for (int i = 0; i < 30; i++) {
            // Each value lies within ±0.25, and with a count of 0 it acts as that particle's
            // motion.
            double speedX = (random.nextDouble() - 0.5) * 0.5;
            double speedY = (random.nextDouble() - 0.5) * 0.5;
            double speedZ = (random.nextDouble() - 0.5) * 0.5;

            level.m_8767_(ParticleTypes.f_123744_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    0, speedX, speedY, speedZ, 0.1);
        }

        // 大量烟雾
        for (int i = 0; i < 20; i++) {
            level.m_8767_(ParticleTypes.f_123815_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    1, 0.2, 0.2, 0.2, 0.05);
        }

        // 飞溅
        for (int i = 0; i < 15; i++) {
            level.m_8767_(ParticleTypes.f_123762_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    1, 0.15, 0.15, 0.15, 0.02);
        }

        // 闪光
        level.m_8767_(ParticleTypes.f_123747_,
                position.f_82479_, position.f_82480_, position.f_82481_,
                1, 0, 0, 0, 0);

        // 爆炸声
        level.m_5594_(null, BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_),
                SoundEvents.f_11913_,
                SoundSource.HOSTILE,
                1.0f, 1.2f);
    }

    /**
     * Used for lifetime deaths and for the final cleanup, with particles only and no sound.
     */
    private static void spawnFadeEffects(ServerLevel level, Vec3 position) {
        // 淡出效果
        for (int i = 0; i < 15; i++) {
            level.m_8767_(ParticleTypes.f_123796_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    1, 0.1, 0.1, 0.1, 0.01);
        }

        // 烟雾消散
        for (int i = 0; i < 10; i++) {
            level.m_8767_(ParticleTypes.f_123783_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.005);
        }
    }

    /**
     * Walks from the end, so removing index i does not shift entries still to be checked; null
     * entries are removed too.
     */
    private static void cleanupDeadFireballs() {
        int removedCount = 0;
        for (int i = activeFireballs.size() - 1; i >= 0; i--) {
            ParticleFireball fireball = activeFireballs.get(i);
            if (fireball == null || fireball.isDead) {
                activeFireballs.remove(i);
                removedCount++;
            }
        }
        if (removedCount > 0) {
            System.out.println("[Ysb] 清理了 " + removedCount + " 个已死亡的火球");
        }
    }

    /**
     * Empties the list with no effects; a running update loop then sees an empty list at its next
     * check and ends.
     */
    public static void cleanupAllFireballs() {
        System.out.println("[Ysb] 开始清理所有粒子火球");
        activeFireballs.clear();
        System.out.println("[Ysb] 清理了所有粒子火球");
    }

    /**
     * Spawns only when progress equals exactly 120, so a progress sequence that skips 120 spawns
     * nothing; the target comes from m_5448_, and a null target is ignored.
     */
    public static void handleCwmfAttack(LivingEntity attacker, int progress) {
        if (progress == SPAWN_TIME && attacker instanceof XxilianEntity2) {
            XxilianEntity2 xxilian = (XxilianEntity2) attacker;
            LivingEntity target = xxilian.m_5448_();

            if (target != null) {
                spawnFireballCircle(xxilian, target);
            }
        }

        // 攻击结束时清理
        if (progress >= Cwmf1.ANIMATION_DURATION) {
            // Runs on every call at or past Cwmf1.ANIMATION_DURATION and removes every fireball in
            // the static list, including those from other attackers.
            cleanupAllFireballs();
        }
    }

    // 工具方法
    public static int getActiveFireballCount() {
        // Counts fireballs still in the list, including dead ones not yet removed.
        return activeFireballs.size();
    }

    public static boolean hasActiveFireballs() {
        // This is the same emptiness test the update loop uses to decide whether to keep running.
        return !activeFireballs.isEmpty();
    }
}
