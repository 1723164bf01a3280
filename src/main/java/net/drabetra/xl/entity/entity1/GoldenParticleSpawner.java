/*
 * Spawns falling golden particle entities and server-side particle bursts around a CwgjEntity.
 * spawnGoldenParticlesAroundCwgj and spawnDenseGoldenParticles pick random start points high above
 * the entity and pass each one to createGoldenParticle. createGoldenParticle configures a
 * GoldenParticleEntity, adds it to the level, emits a burst through spawnParticleEffects and
 * records it in the static activeParticles list. spawnSimpleGoldenParticles only draws effects and
 * never touches that list, while the cleanup methods prune the list or empty it.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.entity.CwgjEntity;

/**
 * Spawns falling golden particle entities and server-side particle effects around a CwgjEntity. All
 * state is static, so every caller shares one tracking list.
 */
public class GoldenParticleSpawner {
    private static final int PARTICLE_COUNT = 100; // 生成100个金色粒子
    /**
     * Used as half the side of a square, not as a circle radius. The around-Cwgj and simple
     * methods multiply it by 2, so x and z offsets span -35 to 35, while the dense method does
     * not, giving -17.5 to 17.5.
     */
    private static final float SPAWN_RADIUS = 35.0F; // 自定义生成半径
    private static final float PARTICLE_DAMAGE = 10.0F; // 粒子伤害
    private static final float PARTICLE_SCALE = 3.0F; // 粒子大小
    private static final int PARTICLE_LIFETIME = 200; // 粒子生命周期（tick）
    
    /**
     * Static, so every caller shares this one list. An entry is added only after level.m_7967_
     * returned without throwing, and it stays until a prune or cleanupAllParticles removes it.
     */
    private static final List<ThrowableProjectile> activeParticles = new ArrayList<>();
    
    /**
     * 在Cwgj实体周围生成金色粒子
     */
    public static void spawnGoldenParticlesAroundCwgj(CwgjEntity cwgj) {
        // A null entity, or one whose m_6084_ is false, ends the call before any level access, so
        // nothing is spawned or pruned.
        if (cwgj == null || !cwgj.m_6084_()) {
            System.out.println("[GoldenParticleSpawner] 警告: Cwgj实体不存在或已死亡");
            return;
        }
        
        Level level = cwgj.m_9236_();
        Vec3 center = cwgj.m_20182_();
        
        System.out.println("[GoldenParticleSpawner] 开始在Cwgj周围生成金色粒子");
        System.out.println("[GoldenParticleSpawner] 中心位置: " + center);
        System.out.println("[GoldenParticleSpawner] 粒子数量: " + PARTICLE_COUNT);
        
        // 清理旧的粒子（如果有）
        cleanupOldParticles();
        
        // Each particle is built in its own try block, so an exception for one index is logged and
        // the loop goes on with the next.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            try {
                // 在Cwgj周围半径内随机生成位置
                double offsetX = (Math.random() - 0.5) * SPAWN_RADIUS * 2;
                double offsetZ = (Math.random() - 0.5) * SPAWN_RADIUS * 2;
                
                // 从更高的位置开始下落
                double startY = center.f_82480_ + 50 + Math.random() * 50; // 从Cwgj上方50-100格开始
                
                // Example: with the entity at (0, 64, 0), a particle may start at (-12.3, 131.7,
                // 28.0), with x and z within ±35 of the centre and y between 114 and 164.
                Vec3 spawnPos = new Vec3(
                    center.f_82479_ + offsetX,
                    startY,
                    center.f_82481_ + offsetZ
                );
                
                // 创建粒子实体
                createGoldenParticle(level, spawnPos, i);
                
                // 每生成10个粒子输出一次日志
                if ((i + 1) % 10 == 0) {
                    System.out.println("[GoldenParticleSpawner] 已生成 " + (i + 1) + " 个金色粒子");
                }
                
            } catch (Exception e) {
                System.err.println("[GoldenParticleSpawner] 生成金色粒子时出错: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // The total is the size of the whole list, so entries surviving from earlier calls,
        // including dense ones, are counted along with this wave.
        System.out.println("[GoldenParticleSpawner] 金色粒子生成完成，总计: " + activeParticles.size() + " 个");
    }
    
    /**
     * 创建单个金色粒子实体
     */
    private static void createGoldenParticle(Level level, Vec3 position, int index) {
        // The steps run in order: configure, add to the level, emit effects, then record. An
        // exception at any step skips the rest, so a particle is tracked only if every earlier
        // step succeeded.
        try {
            // 使用金色粒子实体
            GoldenParticleEntity particle = new GoldenParticleEntity(GoldenParticleEntity.TYPE, level);
            
            // 设置位置
            particle.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            
            // 设置速度（快速下落）
            particle.m_20334_(0.0D, -2.0D, 0.0D);
            
            // 设置粒子属性
            particle.m_20242_(false);
            particle.m_20331_(true);
            particle.setDamage(PARTICLE_DAMAGE);
            particle.setScale(PARTICLE_SCALE);
            particle.setLifetime(PARTICLE_LIFETIME);
            
            // 将实体加入世界
            level.m_7967_(particle);
            
            // 添加视觉效果（金色粒子效果）
            spawnParticleEffects(level, position, index);
            
            // 添加到列表
            activeParticles.add(particle);
            
        } catch (Exception e) {
            System.err.println("[GoldenParticleSpawner] 创建粒子实体时出错: " + e.getMessage());
        }
    }
    
    /**
     * 生成金色粒子效果
     */
    private static void spawnParticleEffects(Level level, Vec3 position, int index) {
        // 生成多种粒子效果（仅服务端）
        if (!level.m_5776_()) {
            // The cast is reached only when m_5776_ is false, the branch the comment above marks
            // as server-only.
            ServerLevel serverLevel = (ServerLevel) level;
            
            // Each of the ten rounds requests 1 + 2 + 1 = 4 particles, so each entity gets 40 and
            // a 100-particle wave asks for 4000. The three types reuse the same offsets scaled by
            // 1, 0.5 and 0.3, giving spreads of ±1.5, ±0.75 and ±0.45.
            for (int j = 0; j < 10; j++) {
                double offsetX = (Math.random() - 0.5) * 3;
                double offsetY = (Math.random() - 0.5) * 3;
                double offsetZ = (Math.random() - 0.5) * 3;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123747_,
                    position.f_82479_ + offsetX, position.f_82480_ + offsetY, position.f_82481_ + offsetZ,
                    1,
                    0.0, 0.0, 0.0, 0.0
                );
                
                serverLevel.m_8767_(
                    ParticleTypes.f_175830_,
                    position.f_82479_ + offsetX * 0.5, position.f_82480_ + offsetY * 0.5, position.f_82481_ + offsetZ * 0.5,
                    2,
                    0.1, 0.1, 0.1, 0.1
                );
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    position.f_82479_ + offsetX * 0.3, position.f_82480_ + offsetY * 0.3, position.f_82481_ + offsetZ * 0.3,
                    1,
                    0.0, 0.0, 0.0, 0.0
                );
            }
        }
    }
    
    /**
     * 批量生成金色粒子
     */
    public static void spawnDenseGoldenParticles(CwgjEntity cwgj, int count) {
        if (cwgj == null || !cwgj.m_6084_()) {
            return;
        }
        
        Level level = cwgj.m_9236_();
        Vec3 center = cwgj.m_20182_();
        
        System.out.println("[GoldenParticleSpawner] 开始生成密集金色粒子，数量: " + count);
        
        // Unlike the around-Cwgj method, this loop does not prune activeParticles first, so stale
        // entries stay counted until the next prune or full cleanup.
        for (int i = 0; i < count; i++) {
            try {
                // 在生成范围内随机生成
                double offsetX = (Math.random() - 0.5) * SPAWN_RADIUS;
                double offsetZ = (Math.random() - 0.5) * SPAWN_RADIUS;
                
                // 起始高度
                double startY = center.f_82480_ + 30 + Math.random() * 40; // 30-70格高度
                
                // This replaces the random offsets after they are drawn, so indexes 0, 10, 20 and
                // so on start directly above the entity while keeping a random height 30 to 70
                // above it. A count of 25 gives three such columns.
                if (i % 10 == 0) {
                    // 每10个粒子从中心正上方生成
                    offsetX = 0;
                    offsetZ = 0;
                }
                
                Vec3 spawnPos = new Vec3(
                    center.f_82479_ + offsetX,
                    startY,
                    center.f_82481_ + offsetZ
                );
                
                createGoldenParticle(level, spawnPos, i);
                
            } catch (Exception e) {
                System.err.println("[GoldenParticleSpawner] 生成密集粒子时出错: " + e.getMessage());
            }
        }
        
        System.out.println("[GoldenParticleSpawner] 密集金色粒子生成完成，总计: " + activeParticles.size() + " 个");
    }
    
    /**
     * 清理旧的粒子实体
     */
    private static void cleanupOldParticles() {
        // The loop walks from the end, so removing index i only shifts entries that were already
        // visited. An entry is removed if it is null, its m_6084_ is false or its m_213877_ is
        // true.
        int removedCount = 0;
        
        // 从后向前遍历，避免ConcurrentModificationException
        for (int i = activeParticles.size() - 1; i >= 0; i--) {
            ThrowableProjectile particle = activeParticles.get(i);
            if (particle == null || !particle.m_6084_() || particle.m_213877_()) {
                activeParticles.remove(i);
                removedCount++;
            }
        }
        
        if (removedCount > 0) {
            System.out.println("[GoldenParticleSpawner] 清理了 " + removedCount + " 个旧的粒子实体");
        }
    }
    
    /**
     * 清理所有金色粒子
     */
    public static void cleanupAllParticles() {
        System.out.println("[GoldenParticleSpawner] 开始清理所有金色粒子");
        
        int cleanedCount = 0;
        // Only non-null entries with m_6084_ true get m_146870_ and are counted. The clear below
        // then drops every entry, including those skipped here.
        for (ThrowableProjectile particle : activeParticles) {
            if (particle != null && particle.m_6084_()) {
                particle.m_146870_();
                cleanedCount++;
            }
        }
        
        activeParticles.clear();
        System.out.println("[GoldenParticleSpawner] 清理了 " + cleanedCount + " 个金色粒子");
    }
    
    /**
     * 获取当前活动粒子数量
     */
    public static int getActiveParticleCount() {
        return activeParticles.size();
    }
    
    /**
     * 在Cwgj周围生成简单金色粒子（不创建实体）
     */
    public static void spawnSimpleGoldenParticles(CwgjEntity cwgj, int count) {
        if (cwgj == null || !cwgj.m_6084_()) {
            return;
        }
        
        Level level = cwgj.m_9236_();
        Vec3 center = cwgj.m_20182_();
        
        System.out.println("[GoldenParticleSpawner] 开始生成简单金色粒子，数量: " + count);
        
        // The start message is printed before this side check. On a level where m_5776_ is true,
        // the call logs and returns with nothing drawn.
        if (level.m_5776_()) {
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) level;
        
        // Each of the count points gets five clusters jittered by up to ±1 on every axis, and each
        // cluster makes three calls. For example, a count of 20 gives 100 clusters and 300 calls.
        for (int i = 0; i < count; i++) {
            // 在Cwgj周围随机位置
            double offsetX = (Math.random() - 0.5) * SPAWN_RADIUS * 2;
            double offsetZ = (Math.random() - 0.5) * SPAWN_RADIUS * 2;
            
            // 从高空开始
            double startY = center.f_82480_ + 50 + Math.random() * 50;
            
            // 创建大量粒子效果
            for (int j = 0; j < 5; j++) {
                double clusterX = offsetX + (Math.random() - 0.5) * 2;
                double clusterY = startY + (Math.random() - 0.5) * 2;
                double clusterZ = offsetZ + (Math.random() - 0.5) * 2;
                
                // 主要效果
                serverLevel.m_8767_(
                    ParticleTypes.f_123810_,
                    center.f_82479_ + clusterX, clusterY, center.f_82481_ + clusterZ,
                    2,
                    0.2, 0.2, 0.2,
                    0.1
                );
                
                // 次要效果
                serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    center.f_82479_ + clusterX, clusterY, center.f_82481_ + clusterZ,
                    1,
                    0.1, 0.1, 0.1,
                    0.0
                );
                
                // 装饰效果
                serverLevel.m_8767_(
                    ParticleTypes.f_175830_,
                    center.f_82479_ + clusterX, clusterY, center.f_82481_ + clusterZ,
                    3,
                    0.3, 0.3, 0.3,
                    0.05
                );
            }
        }
        
        System.out.println("[GoldenParticleSpawner] 简单金色粒子生成完成");
    }
}
