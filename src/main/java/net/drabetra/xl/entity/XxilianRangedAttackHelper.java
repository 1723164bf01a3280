/*
 * Spawns projectiles and floating model entities on behalf of a shooting entity. Every public
 * method only spawns on the server side, so the client copy of the world never creates these
 * entities. The arrow attack aims from the shooter's eye toward the target with an upward lift.
 * Zid projectile spawns can carry an optional status effect, and the string-keyed variant turns a
 * name into an effect before calling the effect-taking overload. The pickup-model helpers create a
 * PickupModelEntity that either hovers above a target or sits offset from a Zid projectile,
 * optionally tied to an owner.
 */
package net.drabetra.xl.entity;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.drabetra.xl.init.DrabeTraEntities;

/**
 * 袭击者远程攻击辅助类
 * 包含通用的远程攻击逻辑，所有袭击者都可以使用
 */
public class XxilianRangedAttackHelper {
    
    /**
     * 执行通用的远程攻击逻辑
     * 该方法适用于所有袭击者
     */
    public static void performRangedAttackInternal(LivingEntity shooter, LivingEntity target, float force) {
        if (!shooter.m_9236_().m_5776_()) {
            // 创建自定义箭矢
            AbstractArrow arrowEntity = createCustomArrow(shooter.m_9236_());
            // The shooter is recorded as the arrow's owner before it is positioned or launched.
            arrowEntity.m_5602_(shooter);
            
            // 设置箭矢位置
            arrowEntity.m_6034_(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20192_() - 0.1, shooter.m_20189_());
            
            // 计算射击角度和弹道
            double deltaX = target.m_20185_() - shooter.m_20185_();
            // The arrow aims at one third of the target's height, measured from the arrow's own
            // spawn height rather than the shooter's feet.
            double deltaY = target.m_20227_(0.3333) - arrowEntity.m_20186_();
            double deltaZ = target.m_20189_() - shooter.m_20189_();
            // Only the horizontal distance feeds the lift below. For example, a target 10 blocks
            // away adds 2.0 to the vertical aim component to offset the arrow's drop.
            double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            
            // 设置箭矢速度 - 调整为较为自然的弹道
            arrowEntity.m_6686_(
                deltaX, 
                deltaY + horizontalDistance * 0.2, 
                deltaZ, 
                1.6F, 
                (float)(14 - shooter.m_9236_().m_46791_().m_19028_() * 4)
            );
            
            // 将箭矢添加到世界中
            shooter.m_9236_().m_7967_(arrowEntity);
        }
    }
    
    /**
     * 创建一个自定义的箭矢，拾取物品为空
     */
    private static AbstractArrow createCustomArrow(Level level) {
        // The anonymous subclass reuses the arrow entity type and only changes the item it
        // returns.
        return new AbstractArrow(EntityType.f_20548_, level) {
            @Override
            protected ItemStack m_7941_() {
                return ItemStack.f_41583_;
            }
            
            @Override
            public void m_8119_() {
                super.m_8119_();
            }
        };
    }
    
    /**
     * 生成一个物品模型实体在目标上方
     */
    public static void spawnPickupAboveTarget(Level level, LivingEntity target, @Nullable LivingEntity owner) {
        // Nothing spawns for a null or dead target, so callers may pass targets that have just
        // died.
        if (!level.m_5776_() && target != null && target.m_6084_()) {
            PickupModelEntity pickupEntity = new PickupModelEntity(DrabeTraEntities.PICKUP_MODEL.get(), level);
            pickupEntity.initAboveTarget(target, owner);
            pickupEntity.setCollisionDamage(5.0F);
            // The rotation speed is random in the range [3.0, 7.0).
            pickupEntity.setRotationSpeed(3.0F + level.f_46441_.m_188501_() * 4.0F);
            level.m_7967_(pickupEntity);
        }
    }
    
    /**
     * 直接使用pickup model进行攻击
     */
    public static void spawnDirectPickupAttack(LivingEntity shooter, LivingEntity target) {
        // These checks are repeated inside spawnPickupAboveTarget. This method's addition is
        // passing the shooter as the owner.
        if (!shooter.m_9236_().m_5776_() && target != null && target.m_6084_()) {
            
            spawnPickupAboveTarget(shooter.m_9236_(), target, shooter);
        }
    }
    
    /**
     * 为ZidEntity生成pickup model实体
     */
    public static void spawnPickupForZid(ZidEntity zid) {
        if (!zid.m_9236_().m_5776_()) {
            LivingEntity target = zid.getTargetEntity();
            if (target != null && target.m_6084_()) {
                // The model's owner is the Zid's shooter field, not the Zid itself, and that field
                // may be null.
                spawnPickupAboveTarget(zid.m_9236_(), target, zid.shooter);
            }
        }
    }
    
    /**
     * 生成一个通用的pickup model实体（带目标绑定）
     */
    public static void spawnPickupModel(Level level, Vec3 position, @Nullable LivingEntity boundTo, @Nullable Vec3 offset) {
        if (!level.m_5776_()) {
            PickupModelEntity pickupEntity = new PickupModelEntity(DrabeTraEntities.PICKUP_MODEL.get(), level);
            pickupEntity.init(position, boundTo, offset);
            level.m_7967_(pickupEntity);
        }
    }
    
    /**
     * 生成一个ZidEntity弹射物，朝向目标
     */
    public static void spawnZidArrow(LivingEntity shooter, @Nullable LivingEntity target) {
        // Same as passing no effect with amplifier 0, so the projectile carries no custom effect.
        spawnZidArrow(shooter, target, null, 0);
    }
    
    /**
     * 生成一个ZidEntity弹射物，朝向目标，并带有自定义效果
     */
    public static void spawnZidArrow(LivingEntity shooter, @Nullable LivingEntity target, @Nullable MobEffect customEffect, int customAmplifier) {
        if (!shooter.m_9236_().m_5776_()) {
            // 获取shooter正在仇恨的目标（如果shooter是Mob）
            LivingEntity shooterTarget = null;
            if (shooter instanceof Mob) {
                shooterTarget = ((Mob) shooter).m_5448_();
            }
            
            // 如果没有指定目标但shooter有目标，则使用shooter的目标
            if (target == null && shooterTarget != null) {
                // An explicit target always wins. The Mob's current target is only a fallback, and
                // a shooter that is not a Mob has none.
                target = shooterTarget;
            }
            
            // 创建ZidEntity实例
            ZidEntity zidEntity = new ZidEntity(DrabeTraEntities.ZID.get(), shooter.m_9236_());
            
            // 设置箭的位置（shooter眼睛高度）
            zidEntity.m_6034_(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20192_(), shooter.m_20189_());
            
            // 设置自定义效果（如果有）
            if (customEffect != null) {
                zidEntity.setCustomEffect(customEffect, customAmplifier);
            }
            
            // 处理随机射击的情况：目标为null时，以shooter的朝向射击
            float yaw = shooter.m_146908_();
            float pitch = shooter.m_146909_();
            
            // 如果有目标，计算朝向目标的角度
            if (target != null) {
                // 计算方向向量
                double dx = target.m_20185_() - shooter.m_20185_();
                double dz = target.m_20189_() - shooter.m_20189_();
                
                // 计算yaw角度（水平旋转），pitch保持shooter当前的俯仰角度
                yaw = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
            }
            
            // 直接使用箭的shoot方法发射
            zidEntity.shoot(shooter, target, pitch, yaw, 1.2F);
            
            // 将箭添加到世界中
            shooter.m_9236_().m_7967_(zidEntity);
        }
    }
    
    /**
     * 为ZidEntity生成pickup model实体，并指定侧向偏移
     */
    public static void spawnPickupForZid(ZidEntity zid, double sideOffset) {
        if (!zid.m_9236_().m_5776_()) {
            // 计算生成位置（在ZidEntity侧面上方）
            double x = zid.m_20185_() + sideOffset; // 添加侧向偏移
            // The spawn height is random, from 4 to 6 blocks above the Zid. The side offset is
            // applied along world X, whatever way the Zid faces.
            double y = zid.m_20186_() + 4.0 + zid.getRandom().m_188500_() * 2.0;
            double z = zid.m_20189_();
            
            Vec3 spawnPos = new Vec3(x, y, z);
            
            // 计算相对于ZidEntity的偏移量
            Vec3 offset = new Vec3(sideOffset, 4.0, 0.0);
            
            // 创建pickup model
            PickupModelEntity pickupEntity = new PickupModelEntity(DrabeTraEntities.PICKUP_MODEL.get(), zid.m_9236_());
            
            // 如果有射击者，绑定到射击者上
            if (zid.shooter != null) {
                pickupEntity.init(spawnPos, zid.shooter, offset);
            } else {
                pickupEntity.init(spawnPos, null, offset);
            }
            
            // The rotation speed is random in the range [1.0, 3.0).
            pickupEntity.setRotationSpeed(1.0F + zid.getRandom().m_188501_() * 2.0F);
            
            zid.m_9236_().m_7967_(pickupEntity);
        }
    }
    
    /**
     * 生成一个ZidEntity弹射物，朝向目标，并带有自定义效果
     * 
     * @param shooter 射击者
     * @param target 目标
     * @param effectName 效果名称（"slow"、"weak"、"wither"等）
     */
    public static void spawnZidArrowWithEffect(LivingEntity shooter, @Nullable LivingEntity target, String effectName) {
        MobEffect effect = null;
        int amplifier = 0;
        
        // Matching ignores case, so "SLOW" works too. effectName must not be null, since
        // toLowerCase is called on it directly.
        switch (effectName.toLowerCase()) {
            case "slow":
                effect = MobEffects.f_19597_;
                amplifier = 1;  // 缓慢II
                break;
            case "weak":
                effect = MobEffects.f_19613_;
                amplifier = 0;  // 虚弱I
                break;
            case "wither":
                effect = MobEffects.f_19615_;
                amplifier = 0;  // 凋零I
                break;
            case "poison":
                effect = MobEffects.f_19614_;
                amplifier = 0;  // 中毒I
                break;
            // An unknown name leaves the effect null and the amplifier 0, which gives the same
            // projectile as the overload without an effect.
            default:
                // 默认无效果
                break;
        }
        
        // 使用已有的方法生成箭，传入效果
        spawnZidArrow(shooter, target, effect, amplifier);
    }
}
