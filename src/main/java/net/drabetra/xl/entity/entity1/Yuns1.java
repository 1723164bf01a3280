/*
 * Runs a boss ability on an XxilianEntity2: executeYunsEffect is a one-shot burst of sounds,
 * particles, area damage with knockback, and a request for a grey screen shader. The animation is
 * driven by whatever calls updateProgressEffect with a tick counter, expected to run from 0 up to
 * ANIMATION_DURATION. That method draws periodic rings, adds a particle burst at GRAY_SHADER_TIME,
 * and spawns a ZidEntity2 near the left sword at ZID_SPAWN_TIME. Spawning happens only when
 * m_5776_ is false and is wrapped in try/catch, so a failed spawn is logged and never stops the
 * animation.
 */
package net.drabetra.xl.entity.entity1;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.entity.ZidEntity2;
import net.drabetra.xl.init.DrabeTraEntities;

/**
 * All members are static and keep no state between calls; every position is recomputed from the
 * entity on each call.
 */
public class Yuns1 {
    // 动画持续时间（tick）
    public static final int ANIMATION_DURATION = 300; // 15秒

    // 灰色着色器在第50tick激活
    public static final int GRAY_SHADER_TIME = 50;
    
    // ZidEntity2生成时间（tick）
    public static final int ZID_SPAWN_TIME = 105;
    
    /**
     * 执行误落凡尘的主要逻辑
     */
    public static void executeYunsEffect(XxilianEntity2 entity) {
        // Sounds, visuals, damage, shockwave and shader request run in that order within one call,
        // all centred on the entity's current position.
        Level level = entity.m_9236_();
        
        // 播放开始音效
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_, entity.m_5720_(), 1.5F, 0.8F);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12090_, entity.m_5720_(), 0.8F, 0.9F);
        
        // 创建视觉效果
        createYunsVisuals(level, entity);
        
        // 应用伤害和效果
        applyYunsDamage(entity);
        
        // 创建冲击波粒子
        createShockwave(entity);

        // 激活灰色着色器效果
        activateShaderEffect(entity);
    }
    
    /**
     * 生成ZidEntity2实体
     */
    public static void spawnZidEntity2(XxilianEntity2 entity) {
        try {
            // The whole body is inside the try, so any exception from the position lookup,
            // construction or adding the entity is printed and swallowed.
            Level level = entity.m_9236_();
            
            // 客户端不生成实体，只服务端生成
            if (level.m_5776_()) {
                // When m_5776_ is true the method logs and returns before a ZidEntity2 is built,
                // so only the other side creates it.
                System.out.println("[Yuns1] 客户端尝试生成ZidEntity2，跳过");
                return;
            }
            
            // 获取左手Sword的位置
            Vec3 swordPosition = entity.getLeftSwordPosition();
            
            // 计算Sword前方的生成位置（不在所有者同一位置）
            Vec3 lookDirection = entity.m_20154_(); // 获取视线方向
            // The spawn point is 1.9 blocks along the look vector from the sword, e.g. sword (0.5,
            // 65.5, 0) looking along +Z gives (0.5, 65.5, 1.9).
            Vec3 spawnPos = swordPosition.m_82549_(lookDirection.m_82490_(1.9)); // 视线方向，1.9格距离
            
            // 计算ZidEntity2相对于实体的偏移量（用于维持相对位置）
            Vec3 offsetFromOwner = spawnPos.m_82546_(entity.m_20182_());
            
            // 获取实体的仇恨目标信息
            LivingEntity target = entity.m_5448_();
            // The target is read only for the log lines; with no target the name falls back to a
            // placeholder and spawning still proceeds.
            String targetName = target != null ? target.m_7755_().getString() : "无";
            
            // With the owner at (0, 64, 0) and the example above, the offset logged and passed on
            // is (0.5, 1.5, 1.9).
            System.out.println("[Yuns1] 生成ZidEntity2信息: " +
                    "所有者位置=" + entity.m_20182_() +
                    ", sword位置=" + swordPosition +
                    ", 生成位置=" + spawnPos +
                    ", 仇恨目标=" + targetName);
            
            // 创建ZidEntity2实体并通过构造函数绑定
            ZidEntity2 zid = new ZidEntity2(DrabeTraEntities.ZID_2.get(), entity, level);
            
            // 设置位置
            zid.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            
            // 启动瞄准目标
            zid.setLookAtTarget(true);
            
            // 设置跟随所有者，让ZidEntity2维持与生怪的相对位置
            zid.setFollowOwner(entity, offsetFromOwner);
            
            // 生成实体
            level.m_7967_(zid);
            
            // 创建生成特效
            createZidSpawnEffect(level, spawnPos);
            
            // The message is identical whether or not a target exists; the ZidEntity2 is only told
            // to look at a target via setLookAtTarget.
            System.out.println("[Yuns1] 在LeftSword位置生成ZidEntity2: " + spawnPos + ", 将朝向仇恨目标: " + targetName);
            
        } catch (Exception e) {
            // Only the message and stack trace are reported; no partially built entity is removed
            // here.
            System.err.println("[Yuns1] 生成ZidEntity2失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 在指定位置生成ZidEntity2实体
     */
    public static void spawnZidEntity2AtPosition(XxilianEntity2 entity, Vec3 position, Vec3 offsetFromOwner) {
        // Same steps as spawnZidEntity2, but the caller supplies both the spawn position and the
        // follow offset, so they need not agree with each other or with the sword.
        try {
            Level level = entity.m_9236_();

            // 客户端不生成实体，只服务端生成
            if (level.m_5776_()) {
                // The same side check as spawnZidEntity2 applies, so calling this where m_5776_ is
                // true is a logged no-op.
                System.out.println("[Yuns1] 客户端尝试生成ZidEntity2，跳过");
                return;
            }

            // 创建ZidEntity2实体并通过构造函数绑定
            ZidEntity2 zid = new ZidEntity2(DrabeTraEntities.ZID_2.get(), entity, level);

            // 设置位置
            zid.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);

            // 启动瞄准目标
            zid.setLookAtTarget(true);

            // 设置跟随所有者，维持与生怪的相对位置
            zid.setFollowOwner(entity, offsetFromOwner);

            // 生成实体
            level.m_7967_(zid);

            // 创建生成特效
            createZidSpawnEffect(level, position);

            // No target is read here, so the log names none.
            System.out.println("[Yuns1] 在指定位置生成ZidEntity2: " + position + ", 将朝向仇恨目标");

        } catch (Exception e) {
            System.err.println("[Yuns1] 生成ZidEntity2失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 通过命令系统绑定光子特效到ZidEntity2
     */
    private static void bindPhotonFXViaCommand(ServerLevel level, ZidEntity2 zid) {
        // Attaches the photon:fire effect by running a server command that selects the ZidEntity2
        // through a temporary tag.
        try {
            // 首先清理可能已存在的特效（防止冲突）
            PhotonFXCommands.clearFXFromEntity(level, zid, true);
            
            // 为ZidEntity2添加临时标签
            String tempTag = "temp_zid_fx_" + zid.m_20148_().toString().substring(0, 8);
            // The tag uses the first 8 characters of the UUID string, so it tells apart entities
            // whose UUIDs differ in that prefix.
            zid.m_20049_(tempTag);
            
            // 构建命令
            String fxName = "photon:fire";
            // With Locale.ROOT and %.2f this offset is written as "0.00 0.50 0.00", so the command
            // always gets dot decimals whatever the default locale.
            Vec3 offset = new Vec3(0, 0.5, 0); // 光子轴向偏移在上方0.5格
            
            // 构建并执行命令
            String command = String.format(Locale.ROOT, "execute as @e[tag=%s,limit=1] run photon fx %s entity @s %.2f %.2f %.2f 0 0 0 1 1 1 0 false false look", 
                tempTag, fxName, offset.m_7096_(), offset.m_7098_(), offset.m_7094_());
            
            // 获取命令分发器并执行命令
            CommandDispatcher<CommandSourceStack> dispatcher = level.m_7654_().m_129892_().m_82094_();
            // The source stack is the server's own, raised to permission level 4, with output
            // suppressed and bound to this level, so the command resolves @e in the right
            // dimension.
            CommandSourceStack sourceStack = level.m_7654_().m_129893_()
                .m_81325_(4)
                .m_81324_()
                .m_81327_(level);
            
            // The command runs synchronously, which is why the tag can be removed on the very next
            // line.
            dispatcher.execute(command, sourceStack);
            
            // 移除临时标签
            zid.m_20137_(tempTag);
            
            System.out.println("[Yuns1] 已通过命令为ZidEntity2绑定光子效果");
        } catch (Exception e) {
            System.err.println("[Yuns1] 通过命令绑定效果失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 创建ZidEntity2生成特效
     */
    private static void createZidSpawnEffect(Level level, Vec3 position) {
        // 创建闪烁效果
        for (int i = 0; i < 20; i++) {
            // 20 iterations emit 40 particles in total: one rising with a small random sideways
            // drift and one static at the same point per loop.
            level.m_7106_(ParticleTypes.f_123810_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    (Math.random() - 0.5) * 0.1, 0.1 + Math.random() * 0.1, (Math.random() - 0.5) * 0.1);
            
            // Zero velocity keeps this particle exactly at the spawn point.
            level.m_7106_(ParticleTypes.f_123747_,
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    0, 0, 0);
        }
        
        // 播放生成音效
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                SoundEvents.f_11859_, SoundSource.NEUTRAL, 0.5F, 1.0F);
    }

    /**
     * 激活灰色着色器效果
     */
    private static void activateShaderEffect(XxilianEntity2 entity) {
        // 仅在客户端激活灰色效果
        if (entity.m_9236_().m_5776_()) {
            // 客户端请求激活灰色效果（延迟激活）
            WorldGrayShaderManager.activateWorldGray(entity.m_19879_(), false);
            // The shader call is gated to the side where m_5776_ is true, but the particle loop
            // below runs on both sides.
            System.out.println("[Yuns1] 发送着色器激活请求（延迟激活）");
        }

        // 创建灰色着色器触发时的特殊粒子效果
        Level level = entity.m_9236_();
        // The centre is lifted one block above the entity's feet, and the particles reach up to
        // two more blocks above that.
        double centerX = entity.m_20185_();
        double centerY = entity.m_20186_() + 1;
        double centerZ = entity.m_20189_();

        // 在实体周围随机分布粒子
        for (int i = 0; i < 100; i++) {
            // Each of the 100 points gets a random angle and a radius in [3, 6), so the particles
            // fill an annulus and leave the inner three blocks empty.
            double angle = Math.random() * Math.PI * 2;
            // For example, a random value of 0.5 gives a radius of 4.5.
            double radius = 3.0 + Math.random() * 3.0;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            double y = centerY + Math.random() * 2.0;

            // 静止粒子
            level.m_7106_(ParticleTypes.f_123747_, x, y, z, 0, 0, 0);

            // 向上移动的粒子
            level.m_7106_(ParticleTypes.f_123810_,
                    x, y, z,
                    (Math.random() - 0.5) * 0.1, 0.2 + Math.random() * 0.1, (Math.random() - 0.5) * 0.1);
        }
    }
    
    /**
     * 创建误落凡尘的视觉效果
     */
    static void createYunsVisuals(Level level, XxilianEntity2 entity) {
        // Particles start one block above the entity's y.
        double centerX = entity.m_20185_();
        double centerY = entity.m_20186_() + 1;
        double centerZ = entity.m_20189_();
        
        // 创建从实体向四周扩散的粒子效果
        // 使用原版Minecraft的粒子效果来模拟
        
        // 主扩散效果
        for (int i = 0; i < 360; i += 10) {
            // The outer loop steps 0 to 350 degrees by 10, giving 36 directions.
            double angle = Math.toRadians(i);
            double radius = 5.0;
            
            for (int j = 0; j < 3; j++) {
                // Each direction gets three points at radii 5/3, 10/3 and 5, so 108 points with
                // two particles each, i.e. 216 particles.
                double r = radius * (j + 1) / 3.0;
                double particleX = centerX + Math.cos(angle) * r;
                double particleZ = centerZ + Math.sin(angle) * r;
                double particleY = centerY;
                
                // 上升粒子效果
                level.m_7106_(ParticleTypes.f_123745_,
                        particleX, particleY, particleZ,
                        0, 0.1, 0);
                
                // 闪光效果
                level.m_7106_(ParticleTypes.f_123799_,
                        particleX, particleY + 0.5, particleZ,
                        (Math.random() - 0.5) * 0.1, 0.2, (Math.random() - 0.5) * 0.1);
            }
        }
        
        // 中心向外喷发的粒子效果
        for (int i = 0; i < 50; i++) {
            // 50 particles leave the exact centre with random horizontal velocity in ±0.25 and
            // upward velocity in [0, 0.5).
            level.m_7106_(ParticleTypes.f_123812_,
                    centerX, centerY, centerZ,
                    (Math.random() - 0.5) * 0.5, Math.random() * 0.5, (Math.random() - 0.5) * 0.5);
        }
    }

    
    /**
     * 对生物实体造成误落凡尘伤害
     */
    static void applyYunsDamage(XxilianEntity2 entity) {
        // 定义伤害范围
        AABB damageBox = entity.m_20191_().m_82377_(6.0, 3.0, 6.0);
        
        // 获取范围内的生物
        entity.m_9236_().m_6443_(LivingEntity.class, damageBox, e -> e != entity && e.m_6084_())
                .forEach(victim -> {
                    // 计算距离因子
                    double distance = entity.m_20270_(victim);
                    // The initial value of 1.0 is always overwritten by one of the three branches
                    // below.
                    float damageMultiplier = 1.0f;
                    
                    // 根据距离调整伤害
                    if (distance <= 2.0) {
                        // The tiers give 45 damage at distance ≤ 2, 30 at ≤ 4 and 15 beyond;
                        // because the 6/3/6 box is widened from the bounding box, victims in its
                        // corners can be more than 6 away.
                        damageMultiplier = 1.5f; // 近距离1.5倍伤害
                    } else if (distance <= 4.0) {
                        damageMultiplier = 1.0f; // 中距离1倍伤害
                    } else {
                        damageMultiplier = 0.5f; // 远距离0.5倍伤害
                    }
                    
                    // 对生物造成伤害
                    float baseDamage = 30.0f; // 基础伤害
                    // All victims share the same 30 base, so only distance changes the amount.
                    float finalDamage = baseDamage * damageMultiplier;
                    
                    // 以生物攻击作为伤害来源
                    victim.m_6469_(entity.m_269291_().m_269333_(entity), finalDamage);
                    
                    // 施加强烈的击退效果
                    if (victim instanceof Player) {
                        // The direction points from the entity to the player and is normalised, so
                        // only the strength sets the speed.
                        Vec3 knockback = victim.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                        // At distance 3 the strength is 2.5; the vertical part is capped at 2.0,
                        // so it stays at 2.0 until the strength drops below about 1.33 (distance >
                        // 10).
                        double knockbackStrength = 3.0 - (distance / 6.0); // 距离越近击退越强
                        victim.m_20334_(
                                knockback.f_82479_ * knockbackStrength,
                                Math.min(2.0, knockbackStrength * 1.5), // 向上的力
                                knockback.f_82481_ * knockbackStrength
                        );
                        
                        // 在玩家位置创建粒子效果
                        for (int i = 0; i < 5; i++) {
                            entity.m_9236_().m_7106_(ParticleTypes.f_123796_,
                                    victim.m_20185_(), victim.m_20186_() + 0.5, victim.m_20189_(),
                                    (Math.random() - 0.5) * 0.2, 0.1, (Math.random() - 0.5) * 0.2);
                        }
                    } else {
                        // Non-players use the knockback call instead, with strength 5 - d/2, e.g.
                        // 4.0 at distance 2 and 2.0 at distance 6; the direction is passed as
                        // entity minus victim.
                        victim.m_147240_(2.0 + (3.0 - distance / 2.0), entity.m_20185_() - victim.m_20185_(), entity.m_20189_() - victim.m_20189_());
                    }
                    
                    // 创建音效
                    if (victim instanceof Player) {
                        // Only players get a hit sound, with pitch randomised in [0.8, 1.2).
                        entity.m_9236_().m_5594_(null, victim.m_20183_(),
                                SoundEvents.f_12323_, victim.m_5720_(),
                                1.2F, 0.8F + (float) Math.random() * 0.4F);
                    }
                });
    }
    
    /**
     * 创建冲击波粒子
     */
    static void createShockwave(XxilianEntity2 entity) {
        // 获取世界
        Level level = entity.m_9236_();
        // Unlike the other effects, rings sit at foot level plus 0.1, with no one-block lift.
        double centerX = entity.m_20185_();
        double centerY = entity.m_20186_();
        double centerZ = entity.m_20189_();
        
        // 创建同心圆粒子环
        // 这里使用基础粒子类型来模拟冲击波效果
        for (int wave = 0; wave < 3; wave++) {
            // Each ring has 72 points (5-degree steps), so three rings give 216 particles.
            for (int i = 0; i < 360; i += 5) {
                double angle = Math.toRadians(i);
                // Wave 0, 1 and 2 give ring radii 2, 4 and 6.
                double radius = 2.0 + wave * 2.0;
                
                double particleX = centerX + Math.cos(angle) * radius;
                double particleZ = centerZ + Math.sin(angle) * radius;
                
                // 地面向上的粒子效果
                level.m_7106_(ParticleTypes.f_123766_,
                        particleX, centerY + 0.1, particleZ,
                        0, 0.05, 0);
            }
        }
        
        // 添加一些随机的地表裂纹效果
        for (int i = 0; i < 20; i++) {
            // The distance is uniform in [0, 5), not square-rooted, so the crack particles cluster
            // towards the centre.
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * 5.0;
            double particleX = centerX + Math.cos(angle) * distance;
            double particleZ = centerZ + Math.sin(angle) * distance;
            
            // Each crack is a single static block particle using the default state of that block.
            level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    particleX, centerY + 0.1, particleZ,
                    0, 0, 0);
        }
    }

    /**
     * 添加额外的视觉效果
     */
    public static void createAdditionalEffects(XxilianEntity2 entity, double rangeMultiplier) {
        // rangeMultiplier scales the rays linearly; with 1.0 the outer radius is 6 × 0.8 = 4.8.
        Level level = entity.m_9236_();
        double centerX = entity.m_20185_();
        double centerY = entity.m_20186_() + 1;
        double centerZ = entity.m_20189_();
        
        // 创建环形的光幕
        double range = 6.0 * rangeMultiplier;
        // Ten rays spaced 36 degrees apart cover the full circle exactly once.
        for (int i = 0; i < 10; i++) {
            // For example, i = 3 gives a 108-degree ray.
            double angle = Math.toRadians(i * 36); // 10个方向
            // The rays stop at 80% of range, not at its full value.
            double radius = range * 0.8;

            // 创建光粒子束
            for (int j = 0; j < 5; j++) {
                // The five points sit at 1/5 to 5/5 of the radius (0.96 to 4.8 at multiplier 1),
                // each 0.5 higher than the last and moving back toward the centre.
                double currentRadius = radius * (j + 1) / 5.0;
                double particleX = centerX + Math.cos(angle) * currentRadius;
                double particleZ = centerZ + Math.sin(angle) * currentRadius;

                // 向中心回收并上升的粒子
                level.m_7106_(ParticleTypes.f_123809_,
                        particleX, centerY + j * 0.5, particleZ,
                        -Math.cos(angle) * 0.05, 0.2, -Math.sin(angle) * 0.05);
            }
        }
    }
    
    /**
     * 根据动画进度更新粒子效果
     */
    public static void updateProgressEffect(XxilianEntity2 entity, int progress) {
        Level level = entity.m_9236_();
        double centerX = entity.m_20185_();
        double centerY = entity.m_20186_() + 1;
        double centerZ = entity.m_20189_();
        
        // 根据进度创建不同的粒子效果
        if (progress % 10 == 0) {
            // The ring is drawn on every 10th tick, including tick 0, so a run from 0 to 300 draws
            // 31 rings.
            double percentage = (double) progress / ANIMATION_DURATION;
            // The radius grows from 2 at tick 0 to 5 at tick 300, e.g. 3.5 at tick 150; ticks past
            // 300 push it beyond 5.
            double radius = 2.0 + percentage * 3.0;
            
            for (int i = 0; i < 360; i += 20) {
                double angle = Math.toRadians(i);
                double x = centerX + Math.cos(angle) * radius;
                double z = centerZ + Math.sin(angle) * radius;
                
                level.m_7106_(ParticleTypes.f_123809_,
                        x, centerY, z,
                        0, 0.05, 0);
            }
        }
        
        // 在105tick时生成ZidEntity2
        if (progress == ZID_SPAWN_TIME) {
            // The spawn uses equality, so it fires only if the caller passes exactly 105; a
            // skipped or repeated tick means no spawn or a second one.
            System.out.println("[Yuns1] 到达ZidEntity2生成时间: " + progress + " tick");
            spawnZidEntity2(entity);
        }
        
        // 在50tick时创建灰色着色器阶段的粒子效果
        if (progress == GRAY_SHADER_TIME) {
            // 创建灰色光子云群效果
            for (int i = 0; i < 50; ++i) {
                // This runs only on tick 50 and is separate from the shader request made in
                // executeYunsEffect; its 50 particles start on the entity's vertical axis.
                level.m_7106_(ParticleTypes.f_123747_,
                        centerX, centerY + Math.random() * 2, centerZ,
                        (Math.random() - 0.5) * 0.5, 0.1, (Math.random() - 0.5) * 0.5);
            }
        }
    }
}
