/*
 * Draws a stack of golden dust rings around one living entity on the server and keeps them
 * following it. start draws ten layers once, each with an outer ring, sparse inner points, falling
 * streaks and a sound, and it records the outer ring points in activeParticlePositions. tick is
 * meant to be called repeatedly: it moves the recorded points so they stay on the ring around the
 * target's current position, and it adds sparkles when m_46467_ is a multiple of 5. stop, or any
 * failed check in tick, deactivates the system and clears the points.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GoldenRingParticleSystem {
    // 粒子环配置
    public static final int RING_RADIUS = 20; // 环半径（20格）
    public static final int LAYER_COUNT = 10; // 层数
    public static final double LAYER_SPACING = 1.5; // 层间距
    /**
     * This differs from LAYER_SPACING. Layer bases are 1.5 apart, but falling streaks start 2.5
     * above each base and sparkles rise up to 2.5 above it, so neighbouring layers overlap.
     */
    public static final double LAYER_HEIGHT = 2.5; // 每层高度（较短）
    public static final int PARTICLES_PER_LAYER = 60; // 每层粒子数量（圆形分布）
    public static final int FALLING_PARTICLES_PER_LAYER = 8; // 每层向下掉落的粒子数量
    public static final float PARTICLE_SIZE = 0.5F; // 粒子大小
    
    // 金色颜色
    public static final float GOLD_COLOR_R = 1.0F;
    /**
     * The base colour (1, 0.843, 0) is scaled for each use: by layer brightness for rings, by 0.9,
     * 0.8 or 0.7 for streaks and trails, and by a clamped 1.2 for sparkles.
     */
    public static final float GOLD_COLOR_G = 0.843F;
    public static final float GOLD_COLOR_B = 0.0F;
    
    // 系统状态
    private LivingEntity target;
    /**
     * This stays null when the target is not on a ServerLevel. In that case start returns without
     * activating, and the first tick calls stop.
     */
    private ServerLevel serverLevel;
    private boolean isActive = false;
    private final Random random = new Random();
    
    // 粒子状态跟踪
    private final List<Vec3> activeParticlePositions = new ArrayList<>();
    
    public GoldenRingParticleSystem(LivingEntity target) {
        this.target = target;
        if (target.m_9236_() instanceof ServerLevel) {
            this.serverLevel = (ServerLevel) target.m_9236_();
        }
    }
    
    /**
     * Old positions are cleared before redrawing, so calling start again replaces the recorded 600
     * ring points instead of adding a second set.
     */
    public void start() {
        if (serverLevel == null || target == null || !target.m_6084_()) {
            return;
        }
        
        isActive = true;
        activeParticlePositions.clear();
        
        System.out.println("[GoldenRingParticleSystem] 启动金色环形粒子系统");
        
        // 创建初始粒子环
        createMultiLayerRings();
    }
    
    public void stop() {
        isActive = false;
        activeParticlePositions.clear();
        System.out.println("[GoldenRingParticleSystem] 停止金色环形粒子系统");
    }
    
    // 创建多层环
    private void createMultiLayerRings() {
        if (serverLevel == null || target == null) return;
        
        Vec3 center = target.m_20182_();
        double baseY = center.f_82480_;
        
        // 创建多层环
        for (int layer = 0; layer < LAYER_COUNT; layer++) {
            // Example: a target at y = 64 gives layers at 64, 65.5 and so on, up to 77.5 for layer
            // 9.
            double layerY = baseY + layer * LAYER_SPACING;
            
            // 创建环层
            createRingLayer(center, layerY, layer);
            
            // 创建掉落粒子
            createFallingParticlesForLayer(center, layerY, layer);
            
            System.out.println("[GoldenRingParticleSystem] 创建第 " + (layer + 1) + " 层环形粒子，高度: " + layerY);
        }
    }
    
    // 创建环形层
    private void createRingLayer(Vec3 center, double y, int layerIndex) {
        Vector3f goldColor = new Vector3f(GOLD_COLOR_R, GOLD_COLOR_G, GOLD_COLOR_B);
        
        // 根据层级调整颜色亮度（越高越亮）
        float brightness = 0.8F + layerIndex * 0.02F;
        // Brightness runs from 0.8 at layer 0 to 0.98 at layer 9, so the green channel goes from
        // about 0.674 to about 0.826.
        goldColor.mul(brightness);
        
        DustParticleOptions particleOptions = new DustParticleOptions(goldColor, PARTICLE_SIZE);
        
        // 创建圆形环
        for (int i = 0; i < PARTICLES_PER_LAYER; i++) {
            double angle = 2 * Math.PI * i / PARTICLES_PER_LAYER;
            double x = center.f_82479_ + RING_RADIUS * Math.cos(angle);
            double z = center.f_82481_ + RING_RADIUS * Math.sin(angle);
            
            // 在Y轴上添加轻微的随机偏移
            double particleY = y + (random.nextDouble() - 0.5) * 0.3;
            
            // 生成粒子
            Vec3 particlePos = new Vec3(x, particleY, z);
            // Only these outer points are recorded, 60 per layer and 600 after a full start. Inner
            // points and streaks are drawn once and are not tracked.
            activeParticlePositions.add(particlePos);
            
            // 发送粒子到客户端
            serverLevel.m_8767_(
                particleOptions,
                x, particleY, z,
                1,
                0.1, 0.1, 0.1,
                0.0
            );
            
            // 附加效果：每5个粒子在内圈添加一个粒子
            if (i % 5 == 0) {
                // Indexes 0, 5, ..., 55 add twelve points per layer at radius 16, each lifted 0.2
                // above the outer point at the same angle.
                double innerRadius = RING_RADIUS - 4;
                double innerX = center.f_82479_ + innerRadius * Math.cos(angle);
                double innerZ = center.f_82481_ + innerRadius * Math.sin(angle);
                double innerY = particleY + 0.2;
                
                serverLevel.m_8767_(
                    particleOptions,
                    innerX, innerY, innerZ,
                    1,
                    0.05, 0.05, 0.05,
                    0.0
                );
            }
        }
        
        // 播放声音（每层不同音高）
        serverLevel.m_6263_(
            null,
            (int)center.f_82479_, (int)y, (int)center.f_82481_,
            SoundEvents.f_12376_,
            target.m_5720_(),
            0.3F,
            0.8F + layerIndex * 0.02F
        );
    }
    
    // 为某一层创建向下掉落的粒子
    private void createFallingParticlesForLayer(Vec3 center, double baseY, int layerIndex) {
        Vector3f fallingColor = new Vector3f(
            GOLD_COLOR_R * 0.9F,
            GOLD_COLOR_G * 0.9F,
            GOLD_COLOR_B
        );
        
        DustParticleOptions fallingParticleOptions = new DustParticleOptions(
            fallingColor, PARTICLE_SIZE * 0.7F
        );
        
        // 为该层创建向下掉落的粒子
        for (int i = 0; i < FALLING_PARTICLES_PER_LAYER; i++) {
            // 随机选择一个角度
            double angle = random.nextDouble() * 2 * Math.PI;
            // Each streak draws a fresh random angle, so a layer's eight streaks fall from random
            // points on the ring rather than evenly spaced ones.
            double x = center.f_82479_ + RING_RADIUS * Math.cos(angle);
            double z = center.f_82481_ + RING_RADIUS * Math.sin(angle);
            
            double startY = baseY + LAYER_HEIGHT; // 在层的顶部开始
            
            // 创建掉落粒子
            createFallingParticleLine(center, x, startY, z, fallingParticleOptions, layerIndex);
        }
    }
    
    // 创建单个掉落粒子的线条效果
    private void createFallingParticleLine(Vec3 center, double startX, double startY, double startZ, 
                                         DustParticleOptions particleOptions, int layerIndex) {
        // Higher layers get longer and faster streaks. Layer 0 draws 4 points at speed 0.05, while
        // layer 9 draws 22 points at speed 0.14.
        int fallingLength = 4 + layerIndex * 2; // 根据层数增加掉落长度
        double fallingSpeed = 0.05 + layerIndex * 0.01; // 根据层数增加下落速度
        
        // 计算朝向中心的水平偏移（轻微朝向中心）
        double centerX = center.f_82479_;
        double centerZ = center.f_82481_;
        
        for (int i = 0; i < fallingLength; i++) {
            double progress = (double)i / fallingLength;
            
            // 水平位置轻微向中心靠拢
            double offsetX = (centerX - startX) * progress * 0.3;
            // The pull toward the centre grows with progress, up to 0.3 of the gap. On the
            // radius-20 ring with length 4, the last point (progress 0.75) moves 4.5 blocks
            // inward.
            double offsetZ = (centerZ - startZ) * progress * 0.3;
            
            double particleX = startX + offsetX;
            double particleY = startY - i * 0.5; // 垂直下落
            double particleZ = startZ + offsetZ;
            
            // 生成掉落粒子
            serverLevel.m_8767_(
                particleOptions,
                particleX, particleY, particleZ,
                1,
                0.05, 0.05, 0.05,
                fallingSpeed
            );
            
            // 尾部拖尾效果
            if (i % 2 == 0) {
                // Every even index adds a smaller, dimmer trail at the same spot: two for a
                // 4-point streak and eleven for a 22-point one.
                Vector3f trailColor = new Vector3f(
                    GOLD_COLOR_R * 0.7F,
                    GOLD_COLOR_G * 0.7F,
                    GOLD_COLOR_B
                );
                DustParticleOptions trailOptions = new DustParticleOptions(
                    trailColor, PARTICLE_SIZE * 0.3F
                );
                
                serverLevel.m_8767_(
                    trailOptions,
                    particleX, particleY, particleZ,
                    1,
                    0.02, 0.02, 0.02,
                    fallingSpeed * 0.5
                );
            }
        }
    }
    
    /**
     * Every failed check goes through stop, so a dead target or a null level deactivates the
     * system and clears its points.
     */
    public void tick() {
        if (!isActive || serverLevel == null || target == null || !target.m_6084_()) {
            stop();
            return;
        }
        
        // 调整粒子位置以跟踪目标移动
        updateParticlePositions();
        
        // 定期产生随机闪光效果
        if (serverLevel.m_46467_() % 5 == 0) {
            createRandomSparkles();
        }
    }
    
    // 更新粒子位置（跟踪目标）
    private void updateParticlePositions() {
        if (activeParticlePositions.isEmpty()) return;
        
        Vec3 center = target.m_20182_();
        Vec3 targetDelta = target.m_20184_();
        
        // 更新每个粒子的位置
        List<Vec3> newPositions = new ArrayList<>();
        // Each point is rebuilt from the target's current position instead of being shifted from
        // its old one, so the ring recentres even after a large jump.
        for (Vec3 oldPos : activeParticlePositions) {
            // 计算相对位置
            double dx = oldPos.f_82479_ - center.f_82479_;
            double dz = oldPos.f_82481_ - center.f_82481_;
            
            // 保持相对位置但随目标移动
            double distance = Math.sqrt(dx * dx + dz * dz);
            // A point at exactly the centre's x and z has no angle and is not copied, so it drops
            // out of the list.
            if (distance > 0) {
                // 添加轻微的随机移动（模拟流动）
                double angle = Math.atan2(dz, dx);
                // The angle drifts by at most ±0.025 radians and the radius is re-rolled between
                // 19 and 21 on each call. Points stay near the ring but wander along it.
                double jitterAngle = angle + (random.nextDouble() - 0.5) * 0.05;
                double jitterDistance = RING_RADIUS * (0.95 + random.nextDouble() * 0.1);
                
                double newX = center.f_82479_ + Math.cos(jitterAngle) * jitterDistance;
                double newZ = center.f_82481_ + Math.sin(jitterAngle) * jitterDistance;
                // The height is kept from start, so the rings do not follow the target vertically.
                double newY = oldPos.f_82480_;
                
                // 跟随目标移动
                newX += targetDelta.f_82479_ * 0.5;
                newZ += targetDelta.f_82481_ * 0.5;
                
                newPositions.add(new Vec3(newX, newY, newZ));
                
                // 偶尔添加轻微的粒子轨迹效果
                if (random.nextFloat() < 0.2F) {
                    Vector3f trailColor = new Vector3f(
                        GOLD_COLOR_R * 0.8F,
                        GOLD_COLOR_G * 0.8F,
                        GOLD_COLOR_B
                    );
                    DustParticleOptions trailOptions = new DustParticleOptions(
                        trailColor, PARTICLE_SIZE * 0.3F
                    );
                    
                    serverLevel.m_8767_(
                        trailOptions,
                        oldPos.f_82479_, oldPos.f_82480_, oldPos.f_82481_,
                        1,
                        0.02, 0.02, 0.02,
                        0.01
                    );
                }
            }
        }
        
        // 更新位置列表
        activeParticlePositions.clear();
        activeParticlePositions.addAll(newPositions);
    }
    
    // 创建随机闪光效果
    private void createRandomSparkles() {
        Vec3 center = target.m_20182_();
        // Scaling by 1.2 and clamping at 1 gives (1, 1, 0). Red and green both hit the cap, since
        // 0.843 × 1.2 is about 1.012.
        Vector3f sparkleColor = new Vector3f(
            Math.min(GOLD_COLOR_R * 1.2F, 1.0F),
            Math.min(GOLD_COLOR_G * 1.2F, 1.0F),
            Math.min(GOLD_COLOR_B * 1.2F, 1.0F)
        );
        
        DustParticleOptions sparkleOptions = new DustParticleOptions(
            sparkleColor, 0.6F
        );
        
        // 创建几个随机闪光点
        for (int i = 0; i < 3; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // Each call places three sparkles 16 to 24 blocks from the target, either inside or
            // outside the ring.
            double distance = RING_RADIUS * (0.8 + random.nextDouble() * 0.4);
            double x = center.f_82479_ + Math.cos(angle) * distance;
            double z = center.f_82481_ + Math.sin(angle) * distance;
            
            // 在随机层产生闪光
            int layer = random.nextInt(LAYER_COUNT);
            // A random layer from 0 to 9, plus up to 2.5 above its base, spreads sparkles from the
            // target's y to 16 above it.
            double y = center.f_82480_ + layer * LAYER_SPACING + random.nextDouble() * LAYER_HEIGHT;
            
            serverLevel.m_8767_(
                sparkleOptions,
                x, y, z,
                1,
                0.0, 0.0, 0.0,
                0.0
            );
            
            // 闪光扩散效果
            for (int j = 0; j < 3; j++) {
                double offsetX = (random.nextDouble() - 0.5) * 0.5;
                double offsetY = (random.nextDouble() - 0.5) * 0.5;
                double offsetZ = (random.nextDouble() - 0.5) * 0.5;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123747_,
                    x + offsetX, y + offsetY, z + offsetZ,
                    1,
                    0.0, 0.0, 0.0,
                    0.0
                );
            }
        }
    }
    
    // 检查系统是否活跃
    public boolean isActive() {
        return isActive;
    }
    
    // 设置目标
    public void setTarget(LivingEntity newTarget) {
        // Only the target changes, plus the level when the new target is on a ServerLevel;
        // otherwise the old serverLevel stays. isActive and the recorded points are kept, and a
        // null newTarget throws at the m_9236_ call.
        this.target = newTarget;
        if (newTarget.m_9236_() instanceof ServerLevel) {
            this.serverLevel = (ServerLevel) newTarget.m_9236_();
        }
    }
}
