/*
 * Runs one timed, server-side freeze around an XxilianEntity2. Starting it slows and warns the
 * other players in the boss's level and tells their clients to show the overlay. It also puts
 * other living entities into a scoreboard team, makes them invulnerable and turns off mob AI,
 * recording each one's prior invulnerable and no-AI state by entity id so stopping can put it
 * back. A server tick handler counts the duration down and stops the effect when time runs out or
 * the boss is no longer alive. stopTransformEffect and cleanupAllEffects undo everything through
 * the same static sets.
 */
package net.drabetra.xl.entity.entity1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.drabetra.xl.network.PacketHandler;
import net.drabetra.xl.network.TransformEffectPacket;

@Mod.EventBusSubscriber
public class XxilianTransformEffectHandler {

    /**
     * Only the current boss's UUID is added on start and removed on stop.
     */
    private static final Set<UUID> activeTransformEffects = new HashSet<>();
    private static final Set<UUID> affectedPlayers = new HashSet<>();
    /**
     * Keyed by the runtime integer id; restoreEntities looks each id up again in the level, so
     * entities that have left by then are skipped.
     */
    private static final Set<Integer> frozenEntities = new HashSet<>();  // 被冻结的实体ID
    private static final Set<Integer> wereInvulnerable = new HashSet<>();  // 冻结前已无敌的实体ID
    private static final Set<Integer> hadNoAi = new HashSet<>();  // 冻结前已无AI的实体ID
    private static final String FROZEN_TEAM_NAME = "xxilian_frozen_team";

    private static boolean isGlobalEffectActive = false;
    /**
     * Counts END-phase server ticks down from maxEffectDuration; with 60, the effect ends on the
     * 60th such tick after start.
     */
    private static int remainingEffectTime = 0;
    private static int maxEffectDuration = 60;
    /**
     * All state is static, so only one effect exists at a time. Starting again first stops the
     * running effect, restoring its players and mobs, then replaces the boss and resets the timer.
     */
    private static XxilianEntity2 bossEntity = null;
    private static Level currentLevel = null;
    private static PlayerTeam frozenTeam = null;

    public static void startTransformEffect(XxilianEntity2 entity) {
        // Returns for a null entity or when the entity's level reports m_5776_() as true, so
        // nothing below runs in either case.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        // Stopping first restores whatever a previous run froze, while currentLevel still points
        // to that run's level.
        stopTransformEffect();

        bossEntity = entity;
        currentLevel = entity.m_9236_();
        isGlobalEffectActive = true;
        remainingEffectTime = maxEffectDuration;

        // 添加到活动效果集合
        activeTransformEffects.add(entity.m_20148_());

        // 创建冻结队伍
        cleanupFrozenTeam();  // 先清理可能存在的旧的队伍
        // cleanupFrozenTeam ran after currentLevel was set, emptying any same-named team in this
        // level, which is then reused by name; the team must exist before freezeOtherEntities,
        // which returns early without it.
        createFrozenTeam(entity.m_9236_());

        // 应用玩家效果
        applyEffectsToPlayers();

        // 冻结其他生物
        freezeOtherEntities();

        // 播放全局音效
        playGlobalSounds();
    }

    public static void stopTransformEffect() {
        if (!isGlobalEffectActive) {
            return;
        }

        isGlobalEffectActive = false;
        remainingEffectTime = 0;

        if (bossEntity != null) {
            activeTransformEffects.remove(bossEntity.m_20148_());
        }

        // 恢复玩家
        restorePlayers();

        // 恢复其他生物
        restoreEntities();

        // 清理冻结队伍
        cleanupFrozenTeam();

        // 清理粒子
        clearParticles();

        // Cleared last because restorePlayers, restoreEntities and cleanupFrozenTeam each need
        // currentLevel to be a ServerLevel to do their work.
        bossEntity = null;
        currentLevel = null;

        System.out.println("[XxilianTransformEffectHandler] 停止转换动画效果");
    }

    public static boolean isTransformEffectActive() {
        return isGlobalEffectActive;
    }

    public static int getRemainingEffectTime() {
        return remainingEffectTime;
    }

    public static void updateEffect(XxilianEntity2 entity) {
        if (!isGlobalEffectActive || bossEntity == null) {
            return;
        }
    }

    private static void createFrozenTeam(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            Scoreboard scoreboard = serverLevel.m_6188_();

            // 检查队伍是否已存在
            frozenTeam = scoreboard.m_83489_(FROZEN_TEAM_NAME);
            // An existing team of this name keeps its current settings; only a newly created one
            // gets the gray name, color and flags.
            if (frozenTeam == null) {
                // 创建新队伍
                frozenTeam = scoreboard.m_83492_(FROZEN_TEAM_NAME);
                frozenTeam.m_83353_(Component.m_237113_("冻结实体").m_130940_(ChatFormatting.GRAY));
                frozenTeam.m_83351_(ChatFormatting.GRAY);
                frozenTeam.m_83362_(false);  // 禁用友军伤害
                frozenTeam.m_83355_(false);   // 禁用友军可见性
            }
        }
    }

    private static void cleanupFrozenTeam() {
        if (currentLevel instanceof ServerLevel serverLevel) {
            Scoreboard scoreboard = serverLevel.m_6188_();
            PlayerTeam team = scoreboard.m_83489_(FROZEN_TEAM_NAME);
            if (team != null) {
                // 将所有成员移出队伍（遍历副本，移除会修改成员集合）
                for (String entry : new ArrayList<>(team.m_6809_())) {
                    scoreboard.m_6519_(entry, team);
                }
            }
        }
        // Reset even when no team was found or the level is not a ServerLevel, so
        // freezeOtherEntities cannot reuse a team from an earlier run.
        frozenTeam = null;
    }

    private static void applyEffectsToPlayers() {
        if (currentLevel instanceof ServerLevel serverLevel) {
            // Cleared per run so restorePlayers touches only the players captured by this start.
            affectedPlayers.clear();

            for (ServerPlayer player : serverLevel.m_6907_()) {
                // 排除boss本体
                if (bossEntity != null && player.m_20148_().equals(bossEntity.m_20148_())) {
                    continue;
                }

                // Recorded by UUID, so restorePlayers later reaches a player only if they are
                // still in this level.
                affectedPlayers.add(player.m_20148_());

                // 发送数据包通知客户端显示时空扭曲效果
                PacketHandler.sendToClient(player, new TransformEffectPacket(true));

                // 施加减速效果
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, false));

                // 显示警告
                player.m_213846_(Component.m_237113_("时空扭曲中...")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));

                // 播放压抑音效
                player.m_5496_(SoundEvents.f_11738_, 0.5F, 0.5F);
            }
        }
    }

    private static void freezeOtherEntities() {
        if (currentLevel instanceof ServerLevel serverLevel) {
            // 检查队伍是否已创建
            if (frozenTeam == null) {
                return;
            }

            // Old records are dropped here; stopTransformEffect has already restored those
            // entities before this new start.
            frozenEntities.clear();
            wereInvulnerable.clear();
            hadNoAi.clear();
            Scoreboard scoreboard = serverLevel.m_6188_();

            // 冻结其他生物
            for (Entity entity : serverLevel.m_8583_()) {
                // 排除不需要冻结的实体
                if (shouldSkipEntity(entity)) {
                    continue;
                }

                // 冻结实体
                freezeEntity(entity, scoreboard);
                // Added after freezeEntity, which stores the prior-state ids under the same
                // integer.
                frozenEntities.add(entity.m_19879_());
            }
        }
    }

    private static boolean shouldSkipEntity(Entity entity) {
        // Every XxilianEntity2 is skipped, not only the current boss, and non-living or dead
        // entities are never frozen.
        if (entity == null) return true;

        // 排除玩家
        if (entity instanceof Player) return true;

        // 排除boss本体
        if (entity instanceof XxilianEntity2) return true;

        // 只冻结生物
        if (!(entity instanceof LivingEntity)) return true;

        // 只冻结活着的生物
        if (!entity.m_6084_()) return true;

        // 排除不能被冻结的实体类型
        if (entity.m_6095_() == EntityType.f_20461_ ||
                entity.m_6095_() == EntityType.f_20570_ ||
                entity.m_6095_() == EntityType.f_20548_ ||
                entity.m_6095_() == EntityType.f_20487_) {
            return true;
        }

        return false;
    }

    private static void freezeEntity(Entity entity, Scoreboard scoreboard) {
        if (entity instanceof LivingEntity livingEntity) {
            // 加入冻结队伍
            scoreboard.m_6546_(entity.m_20149_(), frozenTeam);

            // 记录原有状态，恢复时还原
            if (livingEntity.m_20147_()) wereInvulnerable.add(entity.m_19879_());
            // Prior state is read before the lines below overwrite it, so restoring gives back
            // flags an entity already had; a mob that had no AI before keeps none after.
            if (livingEntity instanceof Mob mob && mob.m_21525_()) hadNoAi.add(entity.m_19879_());

            // 添加减速等效果
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 10, false, false));
            // These effects last 100 ticks, longer than the default 60-tick run, so
            // restoreEntities removes them explicitly when the run ends.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));

            // 设置为无敌
            livingEntity.m_20331_(true);

            // 如果是Mob，禁用AI
            if (livingEntity instanceof Mob mob) {
                mob.m_21557_(true);  // 设置为没有AI
            }
        }
    }

    private static void playGlobalSounds() {
        // Uses bossEntity directly; startTransformEffect sets it before calling this.
        if (currentLevel instanceof ServerLevel serverLevel) {
            // 播放全局压抑音效
            serverLevel.m_5594_(null, bossEntity.m_20183_(),
                    SoundEvents.f_11736_, bossEntity.m_5720_(),
                    1.0F, 0.3F);
        }
    }

    private static void restorePlayers() {
        if (currentLevel instanceof ServerLevel serverLevel) {
            for (ServerPlayer player : serverLevel.m_6907_()) {
                // Players who left the level before the end are not reached here; their UUIDs are
                // dropped by the clear below.
                if (affectedPlayers.contains(player.m_20148_())) {
                    // 发送数据包通知客户端取消时空扭曲效果
                    PacketHandler.sendToClient(player, new TransformEffectPacket(false));

                    // 移除减速效果
                    player.m_21195_(MobEffects.f_19597_);

                    // 显示恢复消息
                    player.m_213846_(Component.m_237113_("时空恢复正常")
                            .m_130940_(ChatFormatting.GREEN));

                    // 播放恢复音效
                    player.m_5496_(SoundEvents.f_11739_, 0.8F, 1.0F);
                }
            }
            affectedPlayers.clear();
        }
    }

    private static void restoreEntities() {
        if (currentLevel instanceof ServerLevel serverLevel) {
            Scoreboard scoreboard = serverLevel.m_6188_();

            for (Integer entityId : frozenEntities) {
                Entity entity = serverLevel.m_6815_(entityId);
                // frozenTeam is still set here because stopTransformEffect runs this before
                // cleanupFrozenTeam nulls it; ids that no longer resolve to a living entity are
                // skipped but still cleared below.
                if (entity instanceof LivingEntity livingEntity) {
                    // 从队伍中移除
                    scoreboard.m_6519_(entity.m_20149_(), frozenTeam);

                    // 移除冻结效果
                    livingEntity.m_21195_(MobEffects.f_19597_);
                    livingEntity.m_21195_(MobEffects.f_19610_);

                    // 恢复冻结前的状态
                    livingEntity.m_20331_(wereInvulnerable.contains(entityId));

                    // 如果是Mob，恢复AI
                    if (livingEntity instanceof Mob mob) {
                        // Restores each mob's AI flag to its recorded value; a mob listed in
                        // hadNoAi stays without AI after the run.
                        mob.m_21557_(hadNoAi.contains(entityId));  // 恢复AI
                    }
                }
            }
            frozenEntities.clear();
            wereInvulnerable.clear();
            hadNoAi.clear();
        }
    }




    private static void clearParticles() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase, for the whole server rather than per level.
        if (event.phase != TickEvent.Phase.END || !isGlobalEffectActive) {
            return;
        }

        if (remainingEffectTime > 0) {
            remainingEffectTime--;

            // 检查boss是否还存在
            if (bossEntity != null && !bossEntity.m_6084_()) {
                // Checked after the decrement, so a boss that is no longer alive ends the effect
                // on the next tick, before the timer runs out.
                stopTransformEffect();
                return;
            }

            // Trace: start sets 60, each END tick subtracts one, and the tick that takes it from 1
            // to 0 calls stopTransformEffect.
            if (remainingEffectTime <= 0) {
                stopTransformEffect();
            }
        }
    }

    private static void updateParticles() {
    }

    public static XxilianEntity2 getBossEntity() {
        return bossEntity;
    }

    public static void cleanupAllEffects() {
        // Unlike stopTransformEffect, the clears below run even when no effect is active, wiping
        // any leftover ids and references.
        if (isGlobalEffectActive) {
            stopTransformEffect();
        }
        activeTransformEffects.clear();
        affectedPlayers.clear();
        frozenEntities.clear();
        wereInvulnerable.clear();
        hadNoAi.clear();
        bossEntity = null;
        currentLevel = null;
    }
}
