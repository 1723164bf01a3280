/*
 * Runs one invisible armor stand per skill activation for an XxilianEntity3 owner, driven by the
 * owner's skill tick. prepareForSpawn arms the manager with a target. Each update(ciTick) call
 * then looks the target up again by UUID and spawns the stand ten blocks above it at
 * CI_SPAWN_TICK. From then on, each call moves the stand halfway toward the target, deals area
 * damage every DAMAGE_INTERVAL calls and strips its tag once. It removes the stand after
 * ARMOR_STAND_LIFETIME calls. Entity references are paired with UUIDs, so after save and load
 * restore the flags and counters, the stand and target are found again by UUID.
 */
package net.drabetra.xl.entity.entity1.entity2;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * CIGJ盔甲架管理器
 * 处理CI技能中的盔甲架生成、移除和持续伤害逻辑
 */
public class CIGJArmorStandManager {
    
    // 盔甲架相关常量
    private static final String CI_ARMOR_STAND_TAG = "cigj";
    /**
     * Compared with == in update, so the stand is spawned only if update is called with exactly
     * this value while no stand exists.
     */
    public static final int CI_SPAWN_TICK = 80; // 生成盔甲架的技能刻（80刻=4秒）
    /**
     * One of two triggers for stripping the tag in update; the other is the stand reaching an age
     * of 40 calls, whichever comes first.
     */
    public static final int CI_END_TICK = 150; // 移除标签的技能刻（150刻=7.5秒）
    /**
     * Counted in update calls, not read from ciTick: spawnTickCounter reaches 1 on the spawn call
     * itself, so the stand is cleaned up on the 50th update including that one.
     */
    public static final int ARMOR_STAND_LIFETIME = 50; // 盔甲架存在时间（50刻=2.5秒）
    /**
     * Both delays are 10, so the first hit and later hits are spaced alike: hits land on updates
     * 10, 20, 30, 40 and 50 after spawn, five in all, the last just before the lifetime cleanup.
     */
    public static final int INITIAL_DAMAGE_DELAY = 10; // 初始伤害延迟（刻）
    /**
     * Measured from the previous hit, because damageTimer is reset to 0 whenever a hit is due.
     */
    public static final int DAMAGE_INTERVAL = 10; // 持续伤害间隔（刻）
    
    // 管理的实体
    private final XxilianEntity3 owner;
    /**
     * May be null after load, when only armorStandId is restored; updateArmorStand,
     * removeTagFromArmorStand and cleanup then look the stand up again by UUID.
     */
    private ArmorStand armorStand;
    private UUID armorStandId;
    
    // 技能状态
    private int spawnTickCounter = 0;
    /**
     * Set only once the stand has been added to the level; it gates damage, movement, ageing and
     * tag removal in update.
     */
    private boolean hasSpawned = false;
    private boolean tagRemoved = false;
    /**
     * Update calls since the last hit, or since spawn before the first hit.
     */
    private int damageTimer = 0;
    private int damageCount = 0; // 伤害次数计数
    
    // 目标信息
    private LivingEntity currentTarget;
    /**
     * Kept when currentTarget is cleared, so updateTargetReference can pick the same entity up
     * again once it is alive and loaded.
     */
    private UUID targetId;
    
    // 管理器状态
    private boolean isActive = false;
    /**
     * The zero vector marks "no known position"; spawnArmorStand then falls back to the owner's
     * position.
     */
    private Vec3 lastTargetPosition = Vec3.f_82478_;
    
    public CIGJArmorStandManager(XxilianEntity3 owner) {
        this.owner = owner;
    }
    
    /**
     * 准备生成盔甲架
     */
    public void prepareForSpawn(LivingEntity target) {
        if (owner.m_9236_().m_5776_()) {
            return;
        }
        
        // reset runs first, so a new activation never inherits counters, flags or an old stand
        // UUID; it does not remove a stand from the world, which only cleanup does.
        reset();
        this.currentTarget = target;
        
        // A null target still activates the manager; update may later adopt the owner's m_5448_()
        // target, or the stand spawns at the owner's position.
        if (target != null) {
            this.targetId = target.m_20148_();
            this.lastTargetPosition = target.m_20182_();
        }
        
        this.isActive = true;
        System.out.println("[CIGJManager] 准备生成盔甲架，目标: " + (target != null ? target.m_7755_().getString() : "null"));
    }
    
    /**
     * 每tick更新
     */
    public void update(int ciTick) {
        // Does nothing until prepareForSpawn or load has set isActive, and again after cleanup or
        // reset clears it.
        if (!isActive || owner.m_9236_().m_5776_()) {
            return;
        }
        
        // 检查目标是否仍然有效
        boolean targetValid = validateTarget();
        if (!targetValid && hasSpawned) {
            System.out.println("[CIGJManager] 目标无效，但盔甲架继续存在");
        }
        
        // 更新目标引用
        updateTargetReference();
        
        // 在指定时间生成盔甲架
        if (ciTick == CI_SPAWN_TICK && !hasSpawned) {
            // On success spawnArmorStand sets hasSpawned, so the damage and movement blocks below
            // already run on this same call, which counts as update 1.
            spawnArmorStand();
        }
        
        // 处理伤害逻辑
        if (hasSpawned) {
            handleDamageLogic();
        }
        
        // 更新盔甲架位置（跟随目标）
        if (hasSpawned) {
            // Incremented before updateArmorStand, which uses the new value for its periodic log,
            // and before the lifetime check.
            spawnTickCounter++;
            updateArmorStand();
            
            // 检查盔甲架存在时间
            if (spawnTickCounter >= ARMOR_STAND_LIFETIME) {
                System.out.println("[CIGJManager] 盔甲架存在时间到，自动移除");
                // cleanup ends in reset, which clears hasSpawned and isActive, so the tag check
                // below is skipped and later updates return at the top.
                cleanup();
            }
        }
        
        // 在指定时间移除标签
        if ((ciTick >= CI_END_TICK || spawnTickCounter >= 40) && !tagRemoved && hasSpawned) {
            // tagRemoved limits this to one success per stand; with the default constants the age
            // trigger fires on update 40, ten updates before removal.
            removeTagFromArmorStand();
        }
    }
    
    /**
     * 处理伤害逻辑
     */
    private void handleDamageLogic() {
        // The spawn call makes damageTimer 1, so the first hit comes on the tenth call; afterwards
        // the timer restarts at 0 and the next hit comes ten calls later.
        damageTimer++;
        
        boolean shouldDamage = false;
        
        // 第一次伤害：生成后10刻
        if (damageCount == 0 && damageTimer >= INITIAL_DAMAGE_DELAY) {
            shouldDamage = true;
        }
        // 后续伤害：每10刻一次
        else if (damageCount > 0 && damageTimer >= DAMAGE_INTERVAL) {
            shouldDamage = true;
        }
        
        if (shouldDamage) {
            // The timer and count advance even when applyDamage returns early because the stand is
            // gone or dead.
            applyDamage();
            damageTimer = 0;
            damageCount++;
        }
    }
    
    /**
     * 生成盔甲架
     */
    private void spawnArmorStand() {
        if (owner.m_9236_().m_5776_()) {
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) owner.m_9236_();
        
        try {
            // 获取生成位置（目标位置上方10格）
            Vec3 spawnPos = Vec3.f_82478_;
            
            // A live current target wins; otherwise lastTargetPosition is used, as recorded by
            // prepareForSpawn or setCurrentTarget, or restored by load.
            if (currentTarget != null && currentTarget.m_6084_()) {
                spawnPos = currentTarget.m_20182_();
                System.out.println("[CIGJManager] 使用有效目标位置生成盔甲架");
            } else {
                // 没有目标时使用最后已知位置
                spawnPos = lastTargetPosition;
                // The zero vector, whether the default or loaded from NBT, means no position is
                // known.
                if (spawnPos.equals(Vec3.f_82478_)) {
                    // Without any known position the stand goes above the owner instead of above
                    // the coordinate origin.
                    spawnPos = owner.m_20182_();
                }
                System.out.println("[CIGJManager] 使用最后位置生成盔甲架: " + spawnPos);
            }
            
            // 计算生成位置（上方10格）
            double spawnX = spawnPos.f_82479_;
            // Only Y is offset; X and Z stay directly over the chosen position.
            double spawnY = spawnPos.f_82480_ + 10.0;
            double spawnZ = spawnPos.f_82481_;
            
            // 确保生成在有效位置
            BlockPos spawnPosBlock = BlockPos.m_274561_(spawnX, spawnY, spawnZ);
            // If the spawn block fails this check, up to five blocks above it are tried, and the
            // first that passes supplies the new Y via testPos.m_123342_(); if none passes, the
            // original Y is kept and X and Z never change.
            if (!serverLevel.m_46859_(spawnPosBlock)) {
                // 寻找上方的空气方块
                for (int i = 1; i <= 5; i++) {
                    BlockPos testPos = spawnPosBlock.m_6630_(i);
                    if (serverLevel.m_46859_(testPos)) {
                        spawnY = testPos.m_123342_();
                        break;
                    }
                }
            }
            
            // 创建盔甲架（使用自定义类）
            armorStand = new EnhancedArmorStand(serverLevel, spawnX, spawnY, spawnZ);
            
            // 配置盔甲架
            armorStand.m_6842_(true); // 设置不可见
            armorStand.m_20242_(true); // 设置无重力
            armorStand.m_20331_(true); // 设置无敌
            armorStand.m_20225_(true); // 设置静音
            armorStand.m_31677_();
            
            // 设置特殊标签
            armorStand.m_20049_(CI_ARMOR_STAND_TAG);
            
            // 设置盔甲架不显示装备
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                armorStand.m_8061_(slot, ItemStack.f_41583_);
            }
            
            // 设置名称
            armorStand.m_31666_();
            armorStand.m_6593_(Component.m_237113_(owner.m_5446_().getString() + "的CI盔甲架"));
            armorStand.m_20340_(false); // 设置不显示自定义名称
            
            // 生成实体
            serverLevel.m_7967_(armorStand);
            
            // 保存引用
            this.armorStandId = armorStand.m_20148_();
            // Reached only if nothing above threw; otherwise hasSpawned stays false and the catch
            // block runs cleanup.
            this.hasSpawned = true;
            // Restarting the counters here means age and damage timing are measured from this
            // spawn call.
            this.spawnTickCounter = 0;
            this.damageTimer = 0;
            this.damageCount = 0;
            
            // 播放生成音效
            serverLevel.m_5594_(null, armorStand.m_20183_(),
                              SoundEvents.f_11860_, 
                              armorStand.m_5720_(), 0.5F, 1.2F);
            
            System.out.println("[CIGJManager] 盔甲架已生成在位置: " + 
                String.format("%.2f, %.2f, %.2f", spawnX, spawnY, spawnZ));
            System.out.println("[CIGJManager] 盔甲架UUID: " + armorStandId);
            System.out.println("[CIGJManager] 盔甲架标签: " + armorStand.m_19880_());
            
            // 执行Photon指令在盔甲架上触发特效
            executePhotonCommand(serverLevel);
            
        } catch (Exception e) {
            System.err.println("[CIGJManager] 生成盔甲架时出错: " + e.getMessage());
            e.printStackTrace();
            // Any exception during spawning ends the whole activation: cleanup removes a stand
            // that may already be live and reset sets the manager inactive.
            cleanup();
        }
    }
    
    /**
     * 执行Photon指令在盔甲架上触发特效
     * 指令：/photon fx xl:ci2 entity <盔甲架UUID> 0 0.5 0 0 0 0 1 1 1 0 false false look
     */
    private void executePhotonCommand(ServerLevel serverLevel) {
        // Exceptions are caught and logged here, so a failing effect command never reaches
        // spawnArmorStand's catch and never cancels the spawn.
        try {
            // The stand's UUID selects only this manager's stand, not every entity with the tag.
            String command = "/photon fx xl:ci2 entity " + armorStand.m_20149_() + " 0 0.5 0 0 0 0 1 1 1 0 false false look";
            
            // 使用CommandSourceStack执行指令
            CommandSourceStack source = serverLevel.m_7654_().m_129893_().m_81324_()
                    .m_81325_(4); // 4级权限
            
            // 执行这个命令
            int result = serverLevel.m_7654_().m_129892_().m_230957_(source, command);
            
            // A result of 0 or below is only logged; the command is not retried.
            if (result > 0) {
                System.out.println("[CIGJManager] Photon指令执行成功，结果: " + result);
                System.out.println("[CIGJManager] 执行指令: " + command);
            } else {
                System.out.println("[CIGJManager] Photon指令执行失败，结果: " + result);
            }
            
        } catch (Exception e) {
            System.err.println("[CIGJManager] 执行Photon指令时出错: " + e.getMessage());
        }
    }
    
    /**
     * 应用伤害（持续伤害）
     */
    private void applyDamage() {
        // Damage is centred on the stand's current X/Z, which trails the target because of the
        // smoothing in updateArmorStand.
        if (owner.m_9236_().m_5776_() || armorStand == null || !armorStand.m_6084_()) {
            return;
        }
        
        System.out.println("[CIGJManager] 应用CI持续伤害，第" + damageCount + "次，位置: " + 
            String.format("%.2f, %.2f, %.2f", armorStand.m_20185_(), armorStand.m_20186_(), armorStand.m_20189_()));
        
        // 使用DamageLibrary造成区域伤害
        DamageLibrary.damageCIArea(owner.m_9236_(), armorStand, owner);
        
        System.out.println("[CIGJManager] CI伤害已应用，总伤害次数: " + damageCount);
    }
    
    /**
     * 从盔甲架上移除标签
     */
    private void removeTagFromArmorStand() {
        // Looks the stand up again by UUID when the held reference is null or dead, as after load.
        if (armorStand == null || !armorStand.m_6084_()) {
            if (armorStandId != null) {
                // 尝试通过ID获取实体
                Entity entity = ((ServerLevel) owner.m_9236_()).m_8791_(armorStandId);
                if (entity instanceof ArmorStand) {
                    armorStand = (ArmorStand) entity;
                }
            }
        }
        
        // If the stand cannot be found, tagRemoved stays false, so update retries on later calls
        // while hasSpawned holds.
        if (armorStand != null && armorStand.m_6084_()) {
            // 移除CI标签
            armorStand.m_20137_(CI_ARMOR_STAND_TAG);
            this.tagRemoved = true;
            
            System.out.println("[CIGJManager] 已移除盔甲架标签");
            System.out.println("[CIGJManager] 当前标签: " + armorStand.m_19880_());
            
            // 播放移除音效
            owner.m_9236_().m_5594_(null, armorStand.m_20183_(),
                              SoundEvents.f_11738_, 
                              armorStand.m_5720_(), 0.7F, 1.0F);
        }
    }
    
    /**
     * 更新盔甲架状态（位置跟随目标）
     */
    private void updateArmorStand() {
        // A UUID that no longer resolves clears hasSpawned but leaves isActive set, which stops
        // damage, ageing and tag removal; a new stand appears only if update is later called with
        // ciTick equal to CI_SPAWN_TICK.
        if (armorStand == null || !armorStand.m_6084_()) {
            if (armorStandId != null) {
                // 尝试通过ID获取实体
                Entity entity = ((ServerLevel) owner.m_9236_()).m_8791_(armorStandId);
                if (entity instanceof ArmorStand) {
                    armorStand = (ArmorStand) entity;
                } else {
                    // 盔甲架不存在了
                    this.hasSpawned = false;
                    return;
                }
            } else {
                return;
            }
        }
        
        // 更新盔甲架位置
        if (armorStand != null && armorStand.m_6084_()) {
            // Reapplied on each update, so the settings from spawn also hold on a stand that was
            // just looked up again by UUID.
            armorStand.m_6842_(true); // 保持不可见
            armorStand.m_20242_(true); // 保持无重力
            armorStand.m_20331_(true); // 保持无敌
            
            // 跟随逻辑：目标存在时跟随目标，否则原地不动
            if (currentTarget != null && currentTarget.m_6084_()) {
                // 跟随目标
                Vec3 targetPos = currentTarget.m_20182_();
                double targetX = targetPos.f_82479_;
                double targetY = targetPos.f_82480_ + 10.0; // 保持上方10格高度
                double targetZ = targetPos.f_82481_;
                
                // 确保在有效位置
                BlockPos targetBlockPos = BlockPos.m_274561_(targetX, targetY, targetZ);
                // Same upward search of up to five blocks as in spawnArmorStand, redone each
                // update for the target's current position.
                if (!owner.m_9236_().m_46859_(targetBlockPos)) {
                    for (int i = 1; i <= 5; i++) {
                        BlockPos testPos = targetBlockPos.m_6630_(i);
                        if (owner.m_9236_().m_46859_(testPos)) {
                            targetY = testPos.m_123342_();
                            break;
                        }
                    }
                }
                
                // 平滑移动
                double currentX = armorStand.m_20185_();
                double currentY = armorStand.m_20186_();
                double currentZ = armorStand.m_20189_();
                
                // Each update covers half the remaining distance: moving from Y 70 toward 80, the
                // stand goes to 75, then 77.5, then 78.75, so it trails a moving target.
                double lerpFactor = 0.5; // 平滑因子
                double newX = currentX + (targetX - currentX) * lerpFactor;
                double newY = currentY + (targetY - currentY) * lerpFactor;
                double newZ = currentZ + (targetZ - currentZ) * lerpFactor;
                
                armorStand.m_6034_(newX, newY, newZ);
                
                // 清除速度
                armorStand.m_20334_(0, 0, 0);
            } else {
                // 目标不存在，保持在最后的位置
                armorStand.m_20334_(0, 0, 0);
                
                // 定期输出状态
                if (spawnTickCounter % 5 == 0) {
                    // spawnTickCounter was incremented just before this call, so this logs at ages
                    // 5, 10, 15 and so on while the stand stays still.
                    System.out.println("[CIGJManager] 盔甲架静止在位置: " + 
                        String.format("%.2f, %.2f, %.2f", 
                            armorStand.m_20185_(), 
                            armorStand.m_20186_(), 
                            armorStand.m_20189_()) +
                        ", 已造成伤害: " + damageCount + "次");
                }
            }
        }
    }
    
    /**
     * 更新目标引用
     */
    private void updateTargetReference() {
        // Looking the target up by UUID on each update replaces a stale reference; a dead or
        // unloaded target becomes null while targetId is kept.
        if (targetId != null) {
            Entity target = ((ServerLevel) owner.m_9236_()).m_8791_(targetId);
            if (target instanceof LivingEntity && target.m_6084_()) {
                currentTarget = (LivingEntity) target;
            } else {
                currentTarget = null;
            }
        }
        
        // 尝试从拥有者获取当前目标
        if (currentTarget == null && owner.m_5448_() instanceof LivingEntity) {
            // Adopting the owner's m_5448_() target also replaces targetId, so the stand follows
            // the new entity from then on.
            currentTarget = owner.m_5448_();
            if (currentTarget != null) {
                this.targetId = currentTarget.m_20148_();
            }
        }
    }
    
    /**
     * 验证目标是否有效 - 不用于决定盔甲架存在
     * 盔甲架独立存在，即使目标死亡
     */
    private boolean validateTarget() {
        // Besides answering, this refreshes currentTarget from targetId when the held reference is
        // null or dead.
        if (currentTarget != null && currentTarget.m_6084_()) {
            return true;
        }
        
        if (targetId != null) {
            Entity target = ((ServerLevel) owner.m_9236_()).m_8791_(targetId);
            if (target instanceof LivingEntity && target.m_6084_()) {
                currentTarget = (LivingEntity) target;
                return true;
            }
        }
        
        // 目标无效时盔甲架仍会存活ARMOR_STAND_LIFETIME时间
        return true; // 总是返回true，让盔甲架独立存在
    }
    
    /**
     * 清理资源
     */
    public void cleanup() {
        // After a reload only the ID is restored, so the stand is looked up again by UUID.
        if (armorStand == null && armorStandId != null && owner.m_9236_() instanceof ServerLevel) {
            Entity entity = ((ServerLevel) owner.m_9236_()).m_8791_(armorStandId);
            if (entity instanceof ArmorStand) armorStand = (ArmorStand) entity;
        }
        // Only a live stand is removed and sounded; reset runs either way, so calling cleanup on
        // an idle manager just clears its state.
        if (armorStand != null && armorStand.m_6084_()) {
            // 播放移除音效
            owner.m_9236_().m_5594_(null, armorStand.m_20183_(),
                              SoundEvents.f_11852_, 
                              armorStand.m_5720_(), 0.5F, 1.0F);
            
            // 移除盔甲架
            armorStand.m_146870_();
            
            System.out.println("[CIGJManager] 盔甲架已清理，总计造成伤害: " + damageCount + "次");
        }
        
        reset();
    }
    
    /**
     * 重置管理器状态
     */
    public void reset() {
        // Drops references and UUIDs without touching the world; a stand still in the level stops
        // being tracked, so use cleanup when one may exist.
        this.armorStand = null;
        this.armorStandId = null;
        this.currentTarget = null;
        this.targetId = null;
        this.hasSpawned = false;
        this.tagRemoved = false;
        this.spawnTickCounter = 0;
        this.damageTimer = 0;
        this.damageCount = 0;
        this.isActive = false;
        // Restores the zero-vector "no position" marker that spawnArmorStand checks.
        this.lastTargetPosition = Vec3.f_82478_;
    }
    
    // Getters and setters
    public boolean hasArmorStand() {
        // Needs a held live reference, so after load it reports false until updateArmorStand or
        // cleanup has looked the stand up by UUID.
        return hasSpawned && (armorStand != null && armorStand.m_6084_());
    }
    
    public ArmorStand getArmorStand() {
        return armorStand;
    }
    
    public boolean isTagRemoved() {
        return tagRemoved;
    }
    
    public int getArmorStandAge() {
        return spawnTickCounter;
    }
    
    public int getDamageCount() {
        return damageCount;
    }
    
    public static boolean isCIArmorStand(Entity entity) {
        // Matches any ArmorStand carrying the tag, including stands from other managers, and stops
        // matching once removeTagFromArmorStand has run on it.
        return entity instanceof ArmorStand && 
               entity.m_19880_().contains(CI_ARMOR_STAND_TAG);
    }
    
    public static String getCITag() {
        return CI_ARMOR_STAND_TAG;
    }
    
    /**
     * 增强的盔甲架类，禁用物理交互
     */
    private static class EnhancedArmorStand extends ArmorStand {
        
        /**
         * Together, the overrides below return false or ignore the call, so pushes and collisions
         * leave the stand at the position updateArmorStand sets.
         */
        public EnhancedArmorStand(Level level, double x, double y, double z) {
            super(level, x, y, z);
        }
        
        @Override
        public void m_8119_() {
            super.m_8119_();
        }
        
        /**
         * 禁止被推挤
         */
        public boolean m_6094_() { // isPushable
            return false;
        }
        
        /**
         * 禁止被选中
         */
        public boolean m_6087_() { // isPickable
            return false;
        }
        
        /**
         * 禁止被其他实体推动
         */
        public void m_7334_(Entity entity) { // push
            // 不处理推挤
        }
        
        /**
         * 禁止被施加速度推动
         */
        public void m_5997_(double x, double y, double z) { // push
            // 不处理推动
        }
    }

    /**
     * Keys here must match those read in load; live entity references are not stored, only their
     * UUIDs.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("active", isActive);
        tag.m_128379_("hasSpawned", hasSpawned);
        tag.m_128379_("tagRemoved", tagRemoved);
        tag.m_128405_("spawnTickCounter", spawnTickCounter);
        tag.m_128405_("damageTimer", damageTimer);
        tag.m_128405_("damageCount", damageCount);
        
        // UUIDs are written only when set, and load reads each one only if its key is present.
        if (armorStandId != null) {
            tag.m_128362_("armorStandId", armorStandId);
        }
        
        if (targetId != null) {
            tag.m_128362_("targetId", targetId);
        }
        
        // Coordinates are always written, so an unset position comes back from load as the zero
        // vector.
        tag.m_128347_("lastTargetX", lastTargetPosition.f_82479_);
        tag.m_128347_("lastTargetY", lastTargetPosition.f_82480_);
        tag.m_128347_("lastTargetZ", lastTargetPosition.f_82481_);
        
        return tag;
    }
    
    public void load(CompoundTag tag) {
        // Restores flags and counters so update resumes mid-sequence; armorStand is not set here
        // and is found later by armorStandId.
        isActive = tag.m_128471_("active");
        hasSpawned = tag.m_128471_("hasSpawned");
        tagRemoved = tag.m_128471_("tagRemoved");
        spawnTickCounter = tag.m_128451_("spawnTickCounter");
        damageTimer = tag.m_128451_("damageTimer");
        damageCount = tag.m_128451_("damageCount");
        
        // A missing key leaves the current armorStandId in place instead of clearing it.
        if (tag.m_128403_("armorStandId")) {
            armorStandId = tag.m_128342_("armorStandId");
        }
        
        if (tag.m_128403_("targetId")) {
            targetId = tag.m_128342_("targetId");
            // The target is resolved at once only if it is already loaded and alive; otherwise
            // targetId alone lets updateTargetReference find it later.
            if (owner.m_9236_() instanceof ServerLevel) {
                Entity target = ((ServerLevel) owner.m_9236_()).m_8791_(targetId);
                if (target instanceof LivingEntity && target.m_6084_()) {
                    currentTarget = (LivingEntity) target;
                }
            }
        }
        
        lastTargetPosition = new Vec3(
            tag.m_128459_("lastTargetX"),
            tag.m_128459_("lastTargetY"),
            tag.m_128459_("lastTargetZ")
        );
        
        // 调试信息
        System.out.println("[CIGJManager] 从NBT加载，已生成: " + hasSpawned + 
                         ", 标签已移除: " + tagRemoved + 
                         ", 已造成伤害: " + damageCount + "次");
    }
    
    /**
     * 手动执行Photon指令
     */
    public void executePhotonCommandManually() {
        // Only works while a live stand is held.
        if (armorStand != null && armorStand.m_6084_() && 
            owner.m_9236_() instanceof ServerLevel) {
            executePhotonCommand((ServerLevel) owner.m_9236_());
        } else {
            System.out.println("[CIGJManager] 无法执行Photon指令：盔甲架不存在或不是服务器端");
        }
    }
    
    /**
     * Unlike prepareForSpawn, this neither resets nor activates the manager; a null target clears
     * currentTarget but keeps targetId and lastTargetPosition.
     */
    public void setCurrentTarget(LivingEntity target) {
        this.currentTarget = target;
        if (target != null) {
            this.targetId = target.m_20148_();
            this.lastTargetPosition = target.m_20182_();
        }
    }
    
    public LivingEntity getCurrentTarget() {
        return currentTarget;
    }


}
