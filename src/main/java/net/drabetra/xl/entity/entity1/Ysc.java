/*
 * Builds a one-shot fire sphere effect on the server around the LivingEntity that attacker.m_5448_
 * returns, using only m_8767_ particle calls and m_5594_ sound calls on a ServerLevel.
 * handleCwmfAttack is the entry point: at progress 200 it calls spawnFireSphere, which stores a
 * SphereState in one static slot and then draws, in order, three shell layers, an inner spiral
 * shell, an energy core, twelve lightning chains, a ring aura and four sounds. Each generator
 * turns spherical angles into offsets from the target's position, lifts them by 1.0 in Y, and
 * passes the points to small spawn helpers. At progress 600 cleanupSphere empties the static slot,
 * and updateSphereAnimation only advances counters on that slot while it is set.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * All members are static, so every attacker that calls in shares the same configuration and the
 * same currentSphereState slot.
 */
public class Ysc {
    
    // 球体技能生成时间配置
    public static final int PARTICLE_SPHERE_SPAWN_TIME = 200;
    /**
     * Radius of the innermost shell layer; the lightning chains use it directly and the aura uses
     * it plus 2.0, giving 12.
     */
    public static final double SPHERE_RADIUS = 10.0;
    public static final int MERIDIANS = 36;    // 经线数量
    public static final int PARALLELS = 18;    // 纬线数量
    /**
     * Each of the 36 × 18 = 648 grid points per layer gets this many particles, so one layer makes
     * 1944 spawnFireParticle calls and three layers make 5832.
     */
    public static final int PARTICLES_PER_POINT = 3;
    
    // 多层球体配置
    private static final int SPHERE_LAYERS = 3;
    /**
     * Layer n gets radius SPHERE_RADIUS + n × 2.0, so the three layers sit at 10, 12 and 14.
     */
    private static final double LAYER_RADIUS_INCREMENT = 2.0;
    
    // 火焰魔法特效类型配置
    private static final List<String> PARTICLE_TYPES = new ArrayList<>();
    static {
        // Order matters: generateFireSphere selects an entry by index modulo the list size (8),
        // and spawnFireParticle switches on these exact strings.
        PARTICLE_TYPES.add("flame");
        PARTICLE_TYPES.add("soul_fire_flame");
        PARTICLE_TYPES.add("lava");
        PARTICLE_TYPES.add("firework");
        PARTICLE_TYPES.add("dragon_breath");
        PARTICLE_TYPES.add("enchanted_hit");
        PARTICLE_TYPES.add("glow");
        PARTICLE_TYPES.add("wax_on");
    }
    
    // 动画配置
    private static final double ROTATION_SPEED_Y = 1.0;  // Y轴旋转速度
    private static final double ROTATION_SPEED_X = 0.5;  // X轴旋转速度
    /**
     * These rates are added to SphereState once per updateSphereAnimation call, not per second.
     */
    private static final double PULSATION_SPEED = 0.05;  // 脉动速度
    private static final double PULSATION_AMPLITUDE = 1.5; // 脉动幅度
    
    // 火焰颜色渐变配置
    private static final int[][] SPHERE_COLOR_GRADIENT = {
        {255, 200, 0},    // 亮橙色
        {255, 100, 0},    // 橙色
        {255, 50, 0},     // 深橙色
        {255, 0, 0},      // 红色
        {200, 0, 0},      // 暗红色
        {150, 0, 50}      // 紫红色
    };
    
    // 当前活动的球体动画状态
    private static SphereState currentSphereState = null;
    
    /**
     * Holds per-spawn animation counters; only one instance exists at a time, in
     * currentSphereState.
     */
    private static class SphereState {
        public LivingEntity target;
        public double rotationY = 0.0;
        public double rotationX = 0.0;
        public double pulsationPhase = 0.0;
        public long spawnTime = 0;
        
        /**
         * spawnTime records the wall-clock milliseconds at construction, and the rotation and
         * pulsation counters start at zero.
         */
        public SphereState(LivingEntity target) {
            this.target = target;
            this.spawnTime = System.currentTimeMillis();
        }
    }
    
    /**
     * The state is stored before any particle is sent, so if a later step throws, the catch logs
     * the error with a stack trace, the slot stays set, and the particles already sent remain.
     */
    public static void spawnFireSphere(XxilianEntity2 attacker) {
        try {
            // When m_5448_ returns null, the method logs a warning and returns before any state or
            // particle is created.
            LivingEntity target = attacker.m_5448_();
            if (target == null) {
                System.out.println("[Ysc] 警告: 没有找到攻击目标，无法生成火焰球体");
                return;
            }
            
            Level level = attacker.m_9236_();
            // When m_5776_ reports true, the method returns here, so the cast to ServerLevel below
            // is reached only when it reports false.
            if (level.m_5776_()) return;
            
            // All later positions are offsets from this single snapshot of the target, so the
            // effect does not follow the target if it moves afterwards.
            ServerLevel serverLevel = (ServerLevel) level;
            Vec3 center = target.m_20182_();
            
            System.out.println("[Ysc] 在目标 " + target.m_7755_().getString() + " 位置生成360度球体火焰特效");
            
            // 初始化球体动画状态
            currentSphereState = new SphereState(target);
            
            // 生成多层球体特效
            for (int layer = 0; layer < SPHERE_LAYERS; layer++) {
                // For layer = 2: 10.0 + 2 × 2.0 = 14.0.
                double radius = SPHERE_RADIUS + layer * LAYER_RADIUS_INCREMENT;
                generateFireSphere(serverLevel, center, radius, layer);
            }
            
            // 生成球体内部特效
            generateInternalStructures(serverLevel, center);
            
            // 生成能量核心
            generateEnergyCore(serverLevel, center);
            
            // 生成闪电效果
            generateSphereLightning(serverLevel, center);
            
            // 生成环绕光环
            generateSphereAura(serverLevel, center);
            
            // 播放球体音效
            playSphereSounds(serverLevel, target);
            
            System.out.println("[Ysc] 球体火焰特效生成完成");
            
        } catch (Exception e) {
            // Any Exception from the generators ends the remaining steps; for example, if the
            // lightning step fails, no aura and no sounds are produced.
            System.err.println("[Ysc] 生成球体火焰特效时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Walks a 36 × 18 latitude-longitude grid at the given radius, perturbs each point slightly,
     * and spawns three jittered particles there. Each particle has a 10% chance to add a trail
     * toward the centre, and every sixth meridian crossed with every third parallel also gets a
     * special effect.
     */
    private static void generateFireSphere(ServerLevel serverLevel, Vec3 center, double radius, int layer) {
        System.out.println("[Ysc] 生成第 " + (layer + 1) + " 层火焰球体，半径: " + radius);
        
        // 生成球体网格坐标
        for (int meridian = 0; meridian < MERIDIANS; meridian++) {
            // phi steps by 10°, from 0 to 350°, so the seam at 360° is not drawn twice.
            double phi = 2 * Math.PI * meridian / MERIDIANS; // 经度 0° to 360°
            
            for (int parallel = 0; parallel < PARALLELS; parallel++) {
                // theta runs from 0 to 17π/18 (170°). At parallel 0, sin(theta) is 0, so all 36
                // meridians land on the same top point, and the bottom pole at 180° is never
                // reached.
                double theta = Math.PI * parallel / PARALLELS; // 纬度 0° to 180°
                
                // 计算球体坐标
                double x = radius * Math.sin(theta) * Math.cos(phi);
                double y = radius * Math.cos(theta);  // Y轴：上下
                double z = radius * Math.sin(theta) * Math.sin(phi);
                
                // 添加规则扰动，使球体表面起伏
                double noise = 0.1 * Math.sin(phi * 5 + layer) * Math.cos(theta * 3);
                // The noise magnitude is at most 0.1. The same value is added to x and z and half
                // of it to y, so the surface bulges along a diagonal instead of along the radius.
                // Adding layer to the phase shifts the pattern from layer to layer.
                x += noise;
                y += noise * 0.5;
                z += noise;
                
                // 计算世界坐标
                double worldX = center.f_82479_ + x;
                // The +1.0 lift here is repeated in every other generator, so all parts share the
                // centre (x, y + 1, z).
                double worldY = center.f_82480_ + y + 1.0; // 稍微抬高
                double worldZ = center.f_82481_ + z;
                
                // 在当前点生成火焰粒子（每点生成多个粒子）
                for (int p = 0; p < PARTICLES_PER_POINT; p++) {
                    // 添加粒子偏移
                    double offsetX = (Math.random() - 0.5) * 0.3;
                    // Each axis gets a jitter in [-0.15, 0.15) so the three particles at one point
                    // do not coincide.
                    double offsetY = (Math.random() - 0.5) * 0.3;
                    double offsetZ = (Math.random() - 0.5) * 0.3;
                    
                    // 根据网格点序号和层数轮换粒子类型
                    int particleIndex = (meridian * PARALLELS + parallel + layer * 10) % PARTICLE_TYPES.size();
                    String particleType = PARTICLE_TYPES.get(particleIndex);
                    
                    // 生成粒子
                    spawnFireParticle(serverLevel, particleType, 
                        worldX + offsetX, worldY + offsetY, worldZ + offsetZ,
                        layer, meridian * PARALLELS + parallel);
                    
                    // 有机会生成指向中心的轨迹
                    if (Math.random() < 0.1) {
                        // The 10% chance is rolled once per particle, so a layer's 1944 particles
                        // produce about 194 trails on average.
                        spawnSphereTrail(serverLevel, center, worldX, worldY, worldZ, radius);
                    }
                }
                
                // 每6条经线、每3条纬线的交点生成一个特殊效果
                if (meridian % 6 == 0 && parallel % 3 == 0) {
                    // meridian takes 0, 6, …, 30 (6 values) and parallel takes 0, 3, …, 15 (6
                    // values), giving 36 special effects per layer, or 108 in total.
                    spawnSpecialEffect(serverLevel, worldX, worldY, worldZ, 
                        meridian, parallel, layer);
                }
            }
        }
    }
    
    /**
     * Draws an 18 × 9 grid at a fixed radius of 5 with a spiral offset, spawns two particles at
     * each point, and links 25 of the points outward with straight particle lines.
     */
    private static void generateInternalStructures(ServerLevel serverLevel, Vec3 center) {
        System.out.println("[Ysc] 生成球体内部结构...");
        
        // 在球体内部生成螺旋结构
        double innerRadius = 5.0;
        // The grid has 18 × 9 = 162 points, and as in the outer shell, parallel 0 puts every
        // meridian on the top point.
        int innerMeridians = 18;
        int innerParallels = 9;
        
        for (int meridian = 0; meridian < innerMeridians; meridian++) {
            double phi = 2 * Math.PI * meridian / innerMeridians;
            
            for (int parallel = 0; parallel < innerParallels; parallel++) {
                double theta = Math.PI * parallel / innerParallels;
                
                double x = innerRadius * Math.sin(theta) * Math.cos(phi);
                double y = innerRadius * Math.cos(theta);
                double z = innerRadius * Math.sin(theta) * Math.sin(phi);
                
                // 添加螺旋效果
                double spiralOffset = Math.sin(phi * 3 + theta * 2) * 0.5;
                // The spiral offset lies in [-0.5, 0.5] and shifts x and z only, so y keeps the
                // plain sphere height.
                x += spiralOffset;
                z += spiralOffset;
                
                double worldX = center.f_82479_ + x;
                double worldY = center.f_82480_ + y + 1.0;
                double worldZ = center.f_82481_ + z;
                
                // 内部特殊粒子
                spawnInternalParticle(serverLevel, worldX, worldY, worldZ, 
                    meridian, parallel);
                
                // 生成内部连接线
                if (meridian % 4 == 0 && parallel % 2 == 0) {
                    // meridian takes 0, 4, 8, 12 and 16 and parallel takes 0, 2, 4, 6 and 8,
                    // giving 25 lines. Their outer end uses radius 10 and the unperturbed angles,
                    // while the inner end keeps the spiral offset.
                    spawnConnectionLine(serverLevel, center, worldX, worldY, worldZ, 
                        innerRadius * 2, phi, theta);
                }
            }
        }
    }
    
    /**
     * Scatters 50 random points at distance 1 to 3 from the centre. Every tenth iteration adds a
     * flash at the exact centre (5 in total), and every fifth adds an energy stream back toward
     * the centre (10 in total).
     */
    private static void generateEnergyCore(ServerLevel serverLevel, Vec3 center) {
        System.out.println("[Ysc] 生成球体能量核心...");
        
        // 生成中心能量核心
        for (int i = 0; i < 50; i++) {
            // Radius is drawn from [1.0, 3.0), and phi and theta are drawn independently, so
            // points crowd toward the poles instead of spreading evenly.
            double coreRadius = 1.0 + Math.random() * 2.0;
            double phi = Math.random() * 2 * Math.PI;
            double theta = Math.random() * Math.PI;
            
            double x = coreRadius * Math.sin(theta) * Math.cos(phi);
            double y = coreRadius * Math.cos(theta);
            double z = coreRadius * Math.sin(theta) * Math.sin(phi);
            
            double worldX = center.f_82479_ + x;
            double worldY = center.f_82480_ + y + 1.0;
            double worldZ = center.f_82481_ + z;
            
            // 中心能量核心
            serverLevel.m_8767_(
                ParticleTypes.f_123799_, // 龙息粒子，表示强大能量
                worldX, worldY, worldZ,
                1,
                0.1, 0.1, 0.1, // 稍微分散
                0.05
            );
            
            // 核心闪光
            if (i % 10 == 0) {
                // This flash sits at the lifted centre rather than at the random point, so all 5
                // flashes overlap.
                serverLevel.m_8767_(
                    ParticleTypes.f_123747_,
                    center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
                    1, 0, 0, 0, 0
                );
            }
            
            // 能量流（从核心到外层）
            if (i % 5 == 0) {
                // Because coreRadius is at least 1, the distance check inside spawnEnergyStream
                // always passes for these points.
                spawnEnergyStream(serverLevel, center, worldX, worldY, worldZ);
            }
        }
    }
    
    /**
     * Draws 12 lightning chains whose endpoints lie on the radius-10 sphere; each chain runs along
     * the straight chord between them, so its middle passes inside the sphere.
     */
    private static void generateSphereLightning(ServerLevel serverLevel, Vec3 center) {
        System.out.println("[Ysc] 生成球体闪电效果...");
        
        // 球体表面闪电
        int lightningCount = 12;
        // Each chain has 8 segments, each adding one particle and a 6-point line, plus a 30%
        // chance of a 6-point branch.
        for (int i = 0; i < lightningCount; i++) {
            // 随机起点和终点
            double startPhi = Math.random() * 2 * Math.PI;
            double startTheta = Math.random() * Math.PI;
            // The end longitude lies within ±90° of the start and the end latitude within ±45°.
            // theta may leave [0, π], but sin and cos still yield a point on the sphere.
            double endPhi = startPhi + (Math.random() - 0.5) * Math.PI;
            double endTheta = startTheta + (Math.random() - 0.5) * Math.PI / 2;
            
            // These are offsets from the centre; spawnLightningChain adds the centre and the 1.0
            // lift.
            double startX = SPHERE_RADIUS * Math.sin(startTheta) * Math.cos(startPhi);
            double startY = SPHERE_RADIUS * Math.cos(startTheta);
            double startZ = SPHERE_RADIUS * Math.sin(startTheta) * Math.sin(startPhi);
            
            double endX = SPHERE_RADIUS * Math.sin(endTheta) * Math.cos(endPhi);
            double endY = SPHERE_RADIUS * Math.cos(endTheta);
            double endZ = SPHERE_RADIUS * Math.sin(endTheta) * Math.sin(endPhi);
            
            // 生成闪电链
            spawnLightningChain(serverLevel, center, 
                startX, startY, startZ, 
                endX, endY, endZ);
        }
    }
    
    /**
     * Places 72 columns around a ring of radius 12, each with 5 stacked particles, for 360 aura
     * particles, and joins the upper four of each column downward with short vertical lines.
     */
    private static void generateSphereAura(ServerLevel serverLevel, Vec3 center) {
        System.out.println("[Ysc] 生成球体光环效果...");
        
        // 赤道环绕光环
        for (int i = 0; i < 72; i++) { // 每5度一个粒子
            double angle = 2 * Math.PI * i / 72;
            // This value is the same for every angle; it gives a ring 2 blocks outside the base
            // shell.
            double auraRadius = SPHERE_RADIUS + 2.0;
            
            // 多层光环
            for (int height = 0; height < 5; height++) {
                // The heights before scaling are -3.0, -1.5, 0, 1.5 and 3.0; the middle ring
                // (height 2) stays flat at the equator.
                double yOffset = (height - 2) * 1.5; // -3.0, -1.5, 0, 1.5, 3.0
                
                double x = auraRadius * Math.cos(angle);
                double z = auraRadius * Math.sin(angle);
                // The factor 1 + 0.2 sin(3·angle) lies in [0.8, 1.2], which makes the outer rings
                // wave three times around the circle. At angle = 30°, sin(90°) = 1, so height 4
                // sits at 3.0 × 1.2 = 3.6.
                double y = yOffset * (1.0 + 0.2 * Math.sin(angle * 3));
                
                double worldX = center.f_82479_ + x;
                double worldY = center.f_82480_ + y + 1.0;
                double worldZ = center.f_82481_ + z;
                
                // 光环粒子
                serverLevel.m_8767_(
                    ParticleTypes.f_123745_, // 灵魂火焰
                    worldX, worldY, worldZ,
                    1,
                    0.05, 0.05, 0.05,
                    0.02
                );
                
                // 光环间连线
                if (height > 0) {
                    // The line always covers a fixed 1.5 below the current particle, while the
                    // spacing between rings is 1.5 times the wave factor, from 1.2 to 1.8, so it
                    // meets the ring below exactly only where that factor is 1.
                    double prevY = worldY - 1.5;
                    spawnVerticalLine(serverLevel, worldX, prevY, worldZ, worldY);
                }
            }
        }
    }
    
    private static void spawnFireParticle(ServerLevel serverLevel, String particleType, 
                                          double x, double y, double z, 
                                          int layer, int id) {
        try {
            // 根据层数确定颜色
            int colorIndex = layer % SPHERE_COLOR_GRADIENT.length;
            // Colour comes from layer % 6, so layers 0 to 2 use the first three gradient rows. For
            // layer 0: r = 255/255 = 1.0, g = 200/255 ≈ 0.784, b = 0.
            float r = SPHERE_COLOR_GRADIENT[colorIndex][0] / 255f;
            float g = SPHERE_COLOR_GRADIENT[colorIndex][1] / 255f;
            float b = SPHERE_COLOR_GRADIENT[colorIndex][2] / 255f;
            
            // 根据粒子类型生成不同的特效
            switch (particleType) {
                // Only this case uses the colour, scaled by 0.01, as its three values after the 1.
                // For layer 0 they are 0.01, about 0.0078 and 0. A string matching no case spawns
                // nothing here, but still gets the spark chance below.
                case "flame":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        x, y, z,
                        1,
                        r * 0.01, g * 0.01, b * 0.01,
                        0.01
                    );
                    break;
                    
                case "soul_fire_flame":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123745_,
                        x, y, z,
                        1,
                        0.05, 0.05, 0.05,
                        0.01
                    );
                    break;
                    
                case "lava":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123756_,
                        x, y, z,
                        1,
                        0, 0, 0,
                        0
                    );
                    break;
                    
                case "firework":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123815_,
                        x, y, z,
                        1,
                        0.05, 0.05, 0.05,
                        0.05
                    );
                    break;
                    
                case "dragon_breath":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123799_,
                        x, y, z,
                        1,
                        0.1, 0.1, 0.1,
                        0.05
                    );
                    break;
                    
                case "enchanted_hit":
                    serverLevel.m_8767_(
                        ParticleTypes.f_123808_,
                        x, y, z,
                        1,
                        0.05, 0.05, 0.05,
                        0.05
                    );
                    break;
                    
                case "glow":
                    serverLevel.m_8767_(
                        ParticleTypes.f_175827_,
                        x, y, z,
                        1,
                        0.05, 0.05, 0.05,
                        0.02
                    );
                    break;
                    
                case "wax_on":
                    serverLevel.m_8767_(
                        ParticleTypes.f_175828_,
                        x, y, z,
                        1,
                        0.05, 0.05, 0.05,
                        0.02
                    );
                    break;
            }
            
            // 有机会添加闪光效果
            if (Math.random() < 0.3) {
                // Each spark has a 30% chance and is placed within ±0.25 of the particle on each
                // axis.
                double sparkX = x + (Math.random() - 0.5) * 0.5;
                double sparkY = y + (Math.random() - 0.5) * 0.5;
                double sparkZ = z + (Math.random() - 0.5) * 0.5;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_175830_,
                    sparkX, sparkY, sparkZ,
                    1,
                    0.02, 0.05, 0.02,
                    0.01
                );
            }
            
        } catch (Exception e) {
            // 只输出错误信息，不打印堆栈
            System.err.println("[Ysc] 生成粒子时出错: " + e.getMessage());
        }
    }
    
    /**
     * Spawns two particles at the same point; the fixed blue components become 0.004, 0.01 and
     * 0.02 after scaling by 0.02.
     */
    private static void spawnInternalParticle(ServerLevel serverLevel, double x, double y, double z, 
                                              int meridian, int parallel) {
        // 内部能量粒子（蓝色）
        float r = 0.2f;
        float g = 0.5f;
        float b = 1.0f;
        
        serverLevel.m_8767_(
            ParticleTypes.f_123745_, // 灵魂火焰
            x, y, z,
            1,
            r * 0.02, g * 0.02, b * 0.02,
            0.01
        );
        
        // 内部发光
        serverLevel.m_8767_(
            ParticleTypes.f_175826_,
            x, y, z,
            1,
            0.03, 0.03, 0.03,
            0.005
        );
    }
    
    /**
     * Adds three flame particles spaced 120° apart on a 0.5-radius circle around the grid point.
     * Only for layer 0 and meridians 0, 12 and 24 (with 6 matching parallels each, 18 in total)
     * does it also add a flash.
     */
    private static void spawnSpecialEffect(ServerLevel serverLevel, double x, double y, double z, 
                                           int meridian, int parallel, int layer) {
        // 特殊经纬交点效果
        
        // 1. 能量螺旋
        for (int i = 0; i < 3; i++) {
            // The wall-clock term adds about 1 radian per second, so the starting angle of the
            // three flames depends on when the call runs, not on the grid point.
            double angle = 2 * Math.PI * i / 3 + System.currentTimeMillis() * 0.001;
            double radius = 0.5;
            
            double spiralX = x + radius * Math.cos(angle);
            double spiralZ = z + radius * Math.sin(angle);
            double spiralY = y + Math.sin(angle * 2) * 0.3;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123744_, // 普通火焰
                spiralX, spiralY, spiralZ,
                1,
                0.02, 0.02, 0.02,
                0.01
            );
        }
        
        // 2. 特殊闪光（仅第一层，每12条经线一次）
        if (layer == 0 && meridian % 12 == 0) {
            serverLevel.m_8767_(
                ParticleTypes.f_123747_,
                x, y, z,
                1,
                0, 0, 0,
                0
            );
        }
    }
    
    /**
     * Draws 8 particles from the surface point toward the lifted centre.
     */
    private static void spawnSphereTrail(ServerLevel serverLevel, Vec3 center, 
                                         double x, double y, double z, double radius) {
        // 从当前点到中心的能量轨迹
        int steps = 8;
        // The loop starts at i = 1, so (1 - t) runs from 7/8 down to 0: the first particle sits
        // 7/8 of the way out and the last sits exactly at the lifted centre, and the surface point
        // itself is skipped.
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            // Y interpolates against center.y + 1.0 to match the lift used when the surface point
            // was built.
            double trailX = center.f_82479_ + (x - center.f_82479_) * (1 - t);
            double trailY = center.f_82480_ + 1.0 + (y - center.f_82480_ - 1.0) * (1 - t);
            double trailZ = center.f_82481_ + (z - center.f_82481_) * (1 - t);
            
            serverLevel.m_8767_(
                ParticleTypes.f_123762_,
                trailX, trailY, trailZ,
                1,
                0.01, 0.01, 0.01,
                0.005
            );
        }
    }
    
    /**
     * Links an inner point to a point at outerRadius along the same angles, using 11 evenly spaced
     * particles.
     */
    private static void spawnConnectionLine(ServerLevel serverLevel, Vec3 center, 
                                            double innerX, double innerY, double innerZ,
                                            double outerRadius, double phi, double theta) {
        // 连接内部和表面的连线
        double outerX = outerRadius * Math.sin(theta) * Math.cos(phi);
        double outerY = outerRadius * Math.cos(theta);
        double outerZ = outerRadius * Math.sin(theta) * Math.sin(phi);
        
        double worldOuterX = center.f_82479_ + outerX;
        double worldOuterY = center.f_82480_ + outerY + 1.0;
        double worldOuterZ = center.f_82481_ + outerZ;
        
        // 生成连接线粒子
        int steps = 10;
        // The loop includes i = steps, so both ends get a particle, 11 in total.
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double lineX = innerX + (worldOuterX - innerX) * t;
            double lineY = innerY + (worldOuterY - innerY) * t;
            double lineZ = innerZ + (worldOuterZ - innerZ) * t;
            
            serverLevel.m_8767_(
                ParticleTypes.f_175830_,
                lineX, lineY, lineZ,
                1,
                0.005, 0.005, 0.005,
                0.001
            );
        }
    }
    
    private static void spawnEnergyStream(ServerLevel serverLevel, Vec3 center, 
                                          double x, double y, double z) {
        // 从中心到表面的能量流
        double dx = x - center.f_82479_;
        // The 1.0 is removed so the direction is measured from the same lifted centre that
        // generateEnergyCore used.
        double dy = y - center.f_82480_ - 1.0;
        double dz = z - center.f_82481_;
        
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Points within 0.1 of the centre produce no stream at all.
        if (distance > 0.1) {
            int particles = 5;
            for (int i = 0; i < particles; i++) {
                // t takes 0, 0.2, 0.4, 0.6 and 0.8, so the first particle is at the centre and the
                // last is 80% of the way to the point, never reaching it.
                double t = (double) i / particles;
                double streamX = center.f_82479_ + dx * t;
                double streamY = center.f_82480_ + 1.0 + dy * t;
                double streamZ = center.f_82481_ + dz * t;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123799_, // 龙息
                    streamX, streamY, streamZ,
                    1,
                    0.02, 0.02, 0.02,
                    0.01
                );
            }
        }
    }
    
    /**
     * Steps from start to end in 8 jittered segments. Each segment draws a particle, a line back
     * to the previous vertex, and sometimes a branch, so the chain's shape comes from both the
     * straight chord and random offsets.
     */
    private static void spawnLightningChain(ServerLevel serverLevel, Vec3 center, 
                                           double startX, double startY, double startZ,
                                           double endX, double endY, double endZ) {
        // 闪电链效果
        double worldStartX = center.f_82479_ + startX;
        double worldStartY = center.f_82480_ + startY + 1.0;
        double worldStartZ = center.f_82481_ + startZ;
        
        double worldEndX = center.f_82479_ + endX;
        double worldEndY = center.f_82480_ + endY + 1.0;
        double worldEndZ = center.f_82481_ + endZ;
        
        // 生成闪电路径
        int segments = 8;
        // The first line is drawn from the exact start point, and later lines join the previous
        // jittered vertex.
        double lastX = worldStartX;
        double lastY = worldStartY;
        double lastZ = worldStartZ;
        
        // i runs from 1 to 8, so the final vertex is the end point plus jitter, not the end point
        // itself.
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            
            // 添加随机偏移，模拟闪电
            double baseX = worldStartX + (worldEndX - worldStartX) * t;
            double baseY = worldStartY + (worldEndY - worldStartY) * t;
            double baseZ = worldStartZ + (worldEndZ - worldStartZ) * t;
            
            // The jitter is up to ±0.4 per axis for each vertex.
            double offsetX = (Math.random() - 0.5) * 0.8;
            double offsetY = (Math.random() - 0.5) * 0.8;
            double offsetZ = (Math.random() - 0.5) * 0.8;
            
            double segX = baseX + offsetX;
            double segY = baseY + offsetY;
            double segZ = baseZ + offsetZ;
            
            // 生成闪电段
            serverLevel.m_8767_(
                ParticleTypes.f_175830_,
                segX, segY, segZ,
                1,
                0.02, 0.02, 0.02,
                0.01
            );
            
            // 连接线
            spawnLineSegment(serverLevel, lastX, lastY, lastZ, segX, segY, segZ);
            
            // The vertex is saved after its line is drawn so that the next segment connects to it.
            lastX = segX;
            lastY = segY;
            lastZ = segZ;
            
            // 有机会产生分支
            if (Math.random() < 0.3) {
                // Branch length is drawn from [1, 3), and each axis gets up to half of it in
                // either direction, so a branch ends within ±1.5 of the vertex per axis.
                double branchLength = 1.0 + Math.random() * 2.0;
                double branchX = segX + (Math.random() - 0.5) * branchLength;
                double branchY = segY + (Math.random() - 0.5) * branchLength;
                double branchZ = segZ + (Math.random() - 0.5) * branchLength;
                
                spawnLineSegment(serverLevel, segX, segY, segZ, branchX, branchY, branchZ);
            }
        }
    }
    
    /**
     * Places 6 particles (t = 0, 0.2, …, 1) from the first point to the second, both ends
     * included, so shared endpoints in a chain get a particle from each adjacent line.
     */
    private static void spawnLineSegment(ServerLevel serverLevel, 
                                         double x1, double y1, double z1,
                                         double x2, double y2, double z2) {
        // 绘制线段
        int points = 5;
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double pointX = x1 + (x2 - x1) * t;
            double pointY = y1 + (y2 - y1) * t;
            double pointZ = z1 + (z2 - z1) * t;
            
            serverLevel.m_8767_(
                ParticleTypes.f_175827_,
                pointX, pointY, pointZ,
                1,
                0.01, 0.01, 0.01,
                0.005
            );
        }
    }
    
    /**
     * Places 4 particles along Y at t = 0, 1/3, 2/3 and 1, keeping x and z fixed.
     */
    private static void spawnVerticalLine(ServerLevel serverLevel, 
                                          double x, double y1, double z, double y2) {
        // 垂直连线（光环之间）
        int points = 3;
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double pointY = y1 + (y2 - y1) * t;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123762_,
                x, pointY, z,
                1,
                0.01, 0.01, 0.01,
                0.003
            );
        }
    }
    
    /**
     * Plays four sounds at the target's m_20183_ position using the target's m_5720_ value, each
     * with a different pair of float arguments, after all particles are sent.
     */
    private static void playSphereSounds(ServerLevel serverLevel, LivingEntity target) {
        // 播放球体火焰音效
        serverLevel.m_5594_(
            null, target.m_20183_(),
            SoundEvents.f_11737_,
            target.m_5720_(),
            1.0f, 0.7f
        );
        
        // All four calls pass null as their first argument and share the same position, so they
        // start together.
        serverLevel.m_5594_(
            null, target.m_20183_(),
            SoundEvents.f_11936_,
            target.m_5720_(),
            1.2f, 0.9f
        );
        
        // 充能音效
        serverLevel.m_5594_(
            null, target.m_20183_(),
            SoundEvents.f_12090_,
            target.m_5720_(),
            0.3f, 1.5f
        );
        
        // 能量音效
        serverLevel.m_5594_(
            null, target.m_20183_(),
            SoundEvents.f_11913_,
            target.m_5720_(),
            0.5f, 1.0f
        );
    }
    
    // 更新球体动画的方法（如果需要实时动画）
    public static void updateSphereAnimation() {
        // Does nothing when no sphere is active or its target is null; otherwise it adds the fixed
        // rates once per call, so after 10 calls rotationY is 10.0 and pulsationPhase is about
        // 0.5.
        if (currentSphereState != null && currentSphereState.target != null) {
            currentSphereState.rotationY += ROTATION_SPEED_Y;
            currentSphereState.rotationX += ROTATION_SPEED_X;
            currentSphereState.pulsationPhase += PULSATION_SPEED;
        }
    }
    
    // 清理球体动画状态
    public static void cleanupSphere() {
        // This only drops the stored state; particles already sent are not affected.
        currentSphereState = null;
        System.out.println("[Ysc] 球体状态已清理");
    }
    
    // 在攻击处理中调用的方法
    public static void handleCwmfAttack(XxilianEntity2 attacker, int progress) {
        // The checks use equality, so the sphere spawns only if progress hits exactly 200; a
        // progress value that skips over 200 or 600 triggers neither step.
        if (progress == PARTICLE_SPHERE_SPAWN_TIME) {
            spawnFireSphere(attacker);
        }
        // Cleanup happens 400 progress steps after spawning, at 600. If another caller spawns a
        // sphere in between, this call clears that newer state too, because the slot is shared.
        if (progress == PARTICLE_SPHERE_SPAWN_TIME + 400) {
            cleanupSphere();
        }
    }
}
