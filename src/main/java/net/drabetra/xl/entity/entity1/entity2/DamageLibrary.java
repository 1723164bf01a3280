/*
 * Applies flat damage to the living entities inside an axis-aligned box. damageArea builds the box
 * from a centre, X/Z half-widths and a Y range. It skips one excluded entity and anything that is
 * not a live LivingEntity, and it hits each remaining entity with the given source or a fallback.
 * The two damageCIArea overloads fix the box at ±1 block around a point or around an entity's X/Z,
 * over the Y range the level reports, and deal 10 damage attributed to the owner.
 */
package net.drabetra.xl.entity.entity1.entity2;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 伤害库类，封装区域伤害逻辑
 */
public class DamageLibrary {
    
    /**
     * 在指定矩形区域造成伤害
     * @param level 世界
     * @param centerX 中心点X坐标
     * @param centerZ 中心点Z坐标
     * @param radiusX X轴半径（实际范围是 centerX ± radiusX）
     * @param radiusZ Z轴半径（实际范围是 centerZ ± radiusZ）
     * @param minY 最小Y坐标
     * @param maxY 最大Y坐标
     * @param damageAmount 伤害值
     * @param damageSource 伤害源
     * @param excludeEntity 排除的实体（通常是施法者）
     */
    public static void damageArea(Level level, double centerX, double centerZ, 
                                  double radiusX, double radiusZ, 
                                  double minY, double maxY,
                                  float damageAmount, 
                                  DamageSource damageSource, 
                                  Entity excludeEntity) {
        if (level.m_5776_()) {
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) level;
        
        // 创建伤害区域AABB（轴对齐包围盒）
        AABB damageArea = new AABB(
            centerX - radiusX, minY, centerZ - radiusZ,
            centerX + radiusX, maxY, centerZ + radiusZ
        );
        
        // 获取区域内所有实体
        List<Entity> entities = serverLevel.m_45933_(null, damageArea);
        
        int hitCount = 0;
        // Exclusion compares by reference, so only that exact entity object is spared; non-living
        // or dead entities in the box are skipped and not counted.
        for (Entity entity : entities) {
            // 跳过排除的实体
            if (excludeEntity != null && entity == excludeEntity) {
                continue;
            }
            
            // 只处理生物实体
            if (entity instanceof LivingEntity && entity.m_6084_()) {
                LivingEntity livingEntity = (LivingEntity) entity;
                
                // 使用传入的伤害源，如果没有则使用默认
                if (damageSource != null) {
                    livingEntity.m_6469_(damageSource, damageAmount);
                } else {
                    // A null damageSource falls back to the source from
                    // level.m_269111_().m_269264_(), so callers may pass null.
                    livingEntity.m_6469_(level.m_269111_().m_269264_(), damageAmount);
                }
                
                hitCount++;
            }
        }
        
        if (hitCount > 0) {
            System.out.println("[DamageLibrary] 区域伤害击中 " + hitCount + " 个实体");
        }
    }
    
    /**
     * 简化版本的伤害函数（中心±1格，覆盖世界全部高度）
     * @param level 世界
     * @param centerX 中心X坐标
     * @param centerZ 中心Z坐标
     * @param owner 伤害来源，同时被排除在外
     */
    public static void damageCIArea(Level level, double centerX, double centerZ, Entity owner) {
        if (level.m_5776_()) {
            return;
        }
        
        double minY = level.m_141937_();
        double maxY = level.m_151558_();
        // With centre X 10.5, the box runs from 9.5 to 11.5, two blocks wide; Z works the same
        // way.
        double radiusX = 1.0;
        double radiusZ = 1.0;
        
        // 原版伤害源
        DamageSource damageSource = null;
        if (owner != null) {
            // With a null owner the source stays null, so damageArea uses its fallback, and no
            // entity is excluded.
            damageSource = level.m_269111_().m_269104_(owner, owner);
        }
        
        damageArea(level, centerX, centerZ, radiusX, radiusZ, minY, maxY, 10.0F, 
                  damageSource, owner);
    }
    
    /**
     * 在实体中心点造成伤害
     * @param level 世界
     * @param centerEntity 中心实体
     * @param owner 伤害来源，同时被排除在外
     */
    public static void damageCIArea(Level level, Entity centerEntity, Entity owner) {
        if (centerEntity == null) {
            return;
        }
        
        // Only X and Z come from the entity; its Y has no effect, because the box covers the
        // level's whole reported height range.
        damageCIArea(level, centerEntity.m_20185_(), centerEntity.m_20189_(), owner);
    }
}
