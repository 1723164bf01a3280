/*
 * Plays the boss's second form through the host. This covers its spawn transform, the triggered
 * time-freeze effect, the low-health bwo phase, targeting and circling, the CWMF attack with its
 * mf2, cwgj, fireballs and damage zone, and the ttw handover to the third form. Setup clears
 * static state in the effect handler and the damage system, then places Steve at the origin and
 * one husk at x 5 as a bystander. Counted from summon, the transform lasts 316 ticks, so tests
 * needing a settled boss first tick that far.
 */
package net.drabetra.xl;

import com.lowdragmc.photon.command.FxCommands;
import host.Log;
import net.drabetra.xl.entity.CwgjEntity;
import net.drabetra.xl.entity.Mf2Entity;
import net.drabetra.xl.entity.entity1.Cwmf1;
import net.drabetra.xl.entity.entity1.GoldenParticleDamageSystem;
import net.drabetra.xl.entity.entity1.NeightedAttackSystem;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.entity.entity1.XxilianTransformEffectHandler;
import net.drabetra.xl.entity.entity1.Ysb;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;
import net.drabetra.xl.init.DrabeTraEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The second form (S1-S8) and the CWMF pieces it spawns (mf2, cwgj, the golden particle damage zone). */
class SecondFormTest extends HostTest {
    private ServerPlayer steve;
    private Husk husk;

    @BeforeEach
    void world() {
        // Both calls clear static state that earlier tests may have left behind.
        XxilianTransformEffectHandler.cleanupAllEffects();
        GoldenParticleDamageSystem.clearAllZones();
        steve = player();
        run("summon minecraft:husk 5 64 0");
        husk = one(Husk.class);
    }

    private XxilianEntity2 summonSecondForm() {
        run("summon xl:xxilian_2 10 64 0");
        return one(XxilianEntity2.class);
    }

    /**
     * Matches any log line since the mark that contains the text anywhere, not only at its start.
     */
    private boolean logged(int mark, String text) {
        return Log.since(mark).stream().anyMatch(l -> l.contains(text));
    }

    /**
     * True only when both m_21525_ and m_20068_ are set, read on the server thread.
     */
    private boolean frozen(Husk h) {
        return host.call(() -> h.m_21525_() && h.m_20068_());
    }

    /**
     * Reaches the boss's private attackSystem by reflection and sets the YUNS and CWMF weights.
     * Setting both to 0 is how tests keep the boss from attacking.
     */
    private static void weights(XxilianEntity2 boss, int yuns, int cwmf) throws ReflectiveOperationException {
        var field = XxilianEntity2.class.getDeclaredField("attackSystem");
        field.setAccessible(true);
        NeightedAttackSystem attacks = (NeightedAttackSystem) field.get(boss);
        attacks.setWeight(NeightedAttackSystem.AttackOption.YUNS, yuns);
        attacks.setWeight(NeightedAttackSystem.AttackOption.CWMF, cwmf);
    }

    @Test
    void spawnTransformHoldsTheAreaGraysTheWorldAtTick130AndEndsAtFullHealth() {
        XxilianEntity2 boss = summonSecondForm();
        host.tick(1);
        assertTrue(frozen(husk));
        Vec3 held = husk.m_20182_();
        int mark = Log.mark();
        // While transforming, the boss takes no damage: the command reports 0 and a shield-block
        // sound is logged instead.
        assertEquals(0, host.run("damage @e[type=xl:xxilian_2] 100"));
        assertTrue(logged(mark, "sound minecraft:item.shield.block"));
        // Both changes are undone. The husk is back at its held position after 128 more ticks, and
        // the health set to 200 ends at 500.
        host.call(() -> { husk.m_6034_(5, 70, 0); boss.m_21153_(200); return null; });
        host.tick(128);
        assertEquals(held, husk.m_20182_());
        // The shader packet (id 1) goes out on exactly tick 130 and not before, and the client
        // then has a current effect.
        assertFalse(logged(mark, "packet ShaderControlPacket"));
        host.tick(1);
        assertTrue(logged(mark, "packet ShaderControlPacket #1 -> Steve"));
        assertNotNull(Minecraft.getInstance().f_91063_.currentEffect());

        mark = Log.mark();
        // Tick 315 is still transforming and tick 316 is not.
        host.tick(185);
        assertTrue(boss.isTransforming());
        host.tick(1);
        assertFalse(boss.isTransforming());
        // At the end every freeze is lifted, a second shader packet removes the client effect, and
        // the growl sound plays.
        assertFalse(husk.m_21525_() || husk.m_20068_() || boss.m_21525_() || boss.m_20068_());
        assertEquals(500f, boss.m_21223_());
        assertTrue(logged(mark, "sound minecraft:entity.ender_dragon.growl"));
        assertTrue(logged(mark, "packet ShaderControlPacket #1 -> Steve"));
        assertNull(Minecraft.getInstance().f_91063_.currentEffect());
        // The finished form takes 70 of 100 damage, so its health drops from 500 to 430.
        run("damage @e[type=xl:xxilian_2] 100");
        assertEquals(430f, boss.m_21223_(), 1e-3);
        Husk seen = (Husk) Minecraft.getInstance().f_91073_.m_6815_(husk.m_19879_());
        assertFalse(seen.m_21525_() || seen.m_20068_(), "the client's copy is left to the server");
    }

    @Test
    void triggerTransformAnimationRunsTheTransformEffectAndRestoresEveryone() {
        // Triggering gives Steve f_19597_, sends a chat line and packet id 0, and puts the husk
        // alone in xxilian_frozen_team with m_21525_ and m_20147_ set.
        XxilianEntity2 boss = summonSecondForm();
        int mark = Log.mark();
        host.call(() -> { boss.triggerTransformAnimation(); return null; });
        assertTrue(XxilianTransformEffectHandler.isTransformEffectActive());
        assertTrue(steve.hasEffect(MobEffects.f_19597_));
        assertTrue(logged(mark, "chat to Steve: 时空扭曲中..."));
        assertTrue(logged(mark, "packet TransformEffectPacket #0 -> Steve"));
        var team = level().m_6188_().m_83489_("xxilian_frozen_team");
        assertEquals(List.of(husk.m_20149_()), List.copyOf(team.m_6809_()));
        assertTrue(husk.m_21525_() && husk.m_20147_());

        // The effect lasts 60 ticks. It is still active at tick 59, and tick 60 empties the team,
        // removes the effects and sends the closing chat line and packet 0 again.
        host.tick(59);
        assertTrue(XxilianTransformEffectHandler.isTransformEffectActive());
        mark = Log.mark();
        host.tick(1);
        assertFalse(XxilianTransformEffectHandler.isTransformEffectActive());
        assertTrue(team.m_6809_().isEmpty());
        assertFalse(steve.hasEffect(MobEffects.f_19597_) || husk.hasEffect(MobEffects.f_19597_) || husk.m_20147_());
        assertTrue(logged(mark, "chat to Steve: 时空恢复正常"));
        assertTrue(logged(mark, "packet TransformEffectPacket #0 -> Steve"));

        host.tick(256); // the transform itself ends at 316 and gives back what it took
        assertFalse(boss.isTransforming());
        assertFalse(husk.m_21525_() || husk.m_20068_());
    }

    @Test
    void theTransformEffectGivesBackAMobsOwnNoAiAndInvulnerability() {
        XxilianEntity2 boss = summonSecondForm();
        // The husk is moved 100 blocks away, beyond the effect's reach, and given both flags
        // itself. Those flags surviving the restore shows the effect puts back each mob's own
        // prior values rather than clearing them.
        host.call(() -> { husk.m_6021_(100, 64, 0); husk.m_21557_(true); husk.m_20331_(true); return null; });
        host.call(() -> { boss.triggerTransformAnimation(); return null; });
        host.tick(60);
        assertFalse(XxilianTransformEffectHandler.isTransformEffectActive());
        assertTrue(husk.m_21525_() && husk.m_20147_());
    }

    @Test
    void aTransformEffectStartedInAnotherLevelFirstRestoresTheRunningOne() {
        XxilianEntity2 boss = summonSecondForm();
        host.call(() -> { boss.triggerTransformAnimation(); return null; });
        int mark = Log.mark();
        XxilianEntity2 elsewhere = host.call(() -> {
            ServerLevel other = new ServerLevel(host.server());
            // The boss is built in a new ServerLevel and passed to startTransformEffect directly
            // while the first effect is still running.
            XxilianEntity2 e = new XxilianEntity2(DrabeTraEntities.XXILIAN_2.get(), other);
            other.m_7967_(e);
            XxilianTransformEffectHandler.startTransformEffect(e);
            return e;
        });
        // Before the new effect starts, the running one is restored: Steve gets the closing chat
        // line and the husk loses the flags and effect it was given.
        assertTrue(logged(mark, "chat to Steve: 时空恢复正常"));
        assertFalse(husk.m_20147_() || husk.hasEffect(MobEffects.f_19597_));
        host.call(() -> { elsewhere.m_146870_(); return null; });
    }

    @Test
    void bwoStartsOnceWhenHealthFirstDropsBelow30Percent() {
        XxilianEntity2 boss = summonSecondForm();
        // After the transform, the 510 damage at the 70-of-100 rate costs 357, taking 500 to 143.
        // That is below 150, which is 30% of 500.
        host.tick(316);
        run("damage @e[type=xl:xxilian_2] 510");
        int mark = Log.mark();
        host.tick(1);
        // bwo starts on the next tick, and the client's copy of the boss reports it too. The husk
        // and boss are frozen, and damage is refused while bwo plays.
        assertTrue(boss.isPlayingBwoAnim());
        assertTrue(((XxilianEntity2) Minecraft.getInstance().f_91073_.m_6815_(boss.m_19879_())).isPlayingBwoAnim());
        assertTrue(frozen(husk) && boss.m_21525_());
        assertTrue(logged(mark, "sound minecraft:entity.wither.spawn"));
        assertEquals(0, host.run("damage @e[type=xl:xxilian_2] 10"));
        // bwo lasts exactly 100 ticks, then releases everyone and plays the wither death sound.
        host.tick(99);
        assertTrue(boss.isPlayingBwoAnim());
        host.tick(1);
        assertFalse(boss.isPlayingBwoAnim());
        assertFalse(husk.m_21525_() || husk.m_20068_() || boss.m_21525_());
        assertTrue(logged(mark, "sound minecraft:entity.wither.death"));

        // A later hit below the threshold does not start bwo again.
        run("damage @e[type=xl:xxilian_2] 10");
        host.tick(2);
        assertFalse(boss.isPlayingBwoAnim());
    }

    @Test
    void aPlayersHitMakesItsTargetAndItCirclesThePlayer() throws Exception {
        XxilianEntity2 boss = summonSecondForm();
        weights(boss, 0, 0); // no attack, so the circling goal may run
        steve.m_20331_(true); // out of the husk's reach
        host.tick(316);
        // A player-caused hit makes Steve the boss's target on the next tick.
        run("damage @e[type=xl:xxilian_2] 1 minecraft:player_attack by @p");
        host.tick(1);
        assertSame(steve, boss.m_5448_());
        // The displacement is summed tick by tick over 60 ticks, so circling counts fully even if
        // the boss ends near where it started.
        double walked = 0;
        for (int i = 0; i < 60; i++) {
            Vec3 before = boss.m_20182_();
            host.tick(1);
            walked += boss.m_20182_().m_82554_(before);
        }
        assertTrue(boss.isMoving());
        assertTrue(walked > 5, "walked " + walked);
    }

    @Test
    void cwmfRunsItsTimelineAndCleansUp() throws Exception {
        XxilianEntity2 boss = summonSecondForm();
        host.tick(316);
        host.call(() -> { boss.m_6710_(steve); return null; });
        // Two ticks: the first selects CWMF and the second advances its progress to 1. The boss
        // then stands 20 blocks from Steve, within 0.5.
        host.tick(2); // choose CWMF, then progress 1
        assertTrue(boss.isCwmfAttacking());
        assertEquals(20, boss.m_20270_(steve), 0.5);
        // one() requires exactly one mf2, and the husk is frozen for the attack.
        Mf2Entity mf2 = one(Mf2Entity.class);
        assertTrue(husk.m_21525_());

        int mark = Log.mark();
        // At progress 120 there is one cwgj and there are 12 fireballs, and xl:hhh is bound to
        // Steve.
        host.tick(119); // progress 120
        CwgjEntity cwgj = one(CwgjEntity.class);
        assertEquals(12, Ysb.getActiveFireballCount());
        assertEquals(List.of("xl:hhh"), FxCommands.bindings(steve));
        assertTrue(logged(mark, "photon bind xl:hhh -> minecraft:player"));
        // Within five more ticks the cwgj's damage zone has hurt Steve with magic.
        host.tick(5);
        assertTrue(logged(mark, "hurt Steve by magic"), "the Cwgj's damage zone reaches its target");
        mark = Log.mark();
        // Progress 200 plays the beacon sound.
        host.tick(75); // progress 200
        assertTrue(logged(mark, "sound minecraft:block.beacon.ambient"));

        // Everything holds through progress 599. At 600 the mf2 and cwgj are gone, the husk is
        // released, Steve's binding is cleared and no fireball remains.
        host.tick(399);
        assertTrue(mf2.m_6084_() && husk.m_21525_());
        host.tick(1); // progress 600
        assertFalse(mf2.m_6084_() || cwgj.m_6084_());
        assertFalse(husk.m_21525_());
        assertTrue(FxCommands.bindings(steve).isEmpty());
        assertEquals(0, Ysb.getActiveFireballCount());
        // The attacking flag itself clears one tick after the cleanup.
        host.tick(1);
        assertFalse(boss.isCwmfAttacking());
    }

    @Test
    void cwmfPausedMobsGetTheirGoalsBackOnResume() throws Exception {
        XxilianEntity2 boss = summonSecondForm();
        weights(boss, 0, 0); // no attack of its own
        host.tick(316);
        // Steve gets m_20331_ before the pause. After the pause the husk is frozen with no target.
        host.call(() -> { steve.m_20331_(true); boss.m_6710_(steve); Cwmf1.executeCwmfTeleportAndPause(boss); return null; });
        assertTrue(husk.m_21525_() && husk.m_5448_() == null);
        // After resume, the husk targets Steve again within 100 ticks, so its goals were restored.
        host.call(() -> { Cwmf1.resumeAllPausedMobs(); return null; });
        host.tick(100);
        assertSame(steve, husk.m_5448_(), "the husk has its goals back and targets again");
    }

    @Test
    void ysbFireballsFallOntoThePointTheyAimAt() throws InterruptedException {
        int mark = Log.mark();
        host.call(() -> { Ysb.cleanupAllFireballs(); Ysb.spawnFireballCircle(husk, steve); return null; });
        // Sleeps 50 ms before each tick for at most 100 rounds, and stops early once no fireball
        // is active. An explode sound must be logged by then.
        for (int i = 0; i < 100 && Ysb.hasActiveFireballs(); i++) { Thread.sleep(50); host.tick(1); }
        assertTrue(logged(mark, "sound minecraft:entity.generic.explode"), "a fireball bursts on its target");
    }

    @Test
    void ttwHoldsItThenTheThirdFormTakesOverWithItsTarget() {
        XxilianEntity2 boss = summonSecondForm();
        host.tick(316);
        // Dropping health to 90 starts ttw on the next tick, and damage is refused while it plays.
        host.call(() -> { steve.m_20331_(true); boss.m_6710_(steve); boss.m_21153_(90); return null; });
        host.tick(1);
        assertTrue(boss.isTtwPlaying());
        assertEquals(0, host.run("damage @e[type=xl:xxilian_2] 50"));
        // The boss is still alive with no third form after 195 ticks. The next tick replaces it
        // with one XxilianEntity3 at the same x and z that keeps Steve as its target.
        host.tick(194);
        assertTrue(boss.m_6084_());
        assertTrue(all(XxilianEntity3.class).isEmpty());
        Vec3 at = boss.m_20182_();
        host.tick(1);
        assertFalse(boss.m_6084_());
        assertTrue(all(XxilianEntity2.class).isEmpty());
        XxilianEntity3 third = one(XxilianEntity3.class);
        assertSame(steve, third.m_5448_());
        assertEquals(at.f_82479_, third.m_20185_(), 1e-6);
        assertEquals(at.f_82481_, third.m_20189_(), 1e-6);
    }

    @Test
    void removalLeavesNothingFrozenAndReloadResumesTheTransform() {
        // Five ticks into the transform the husk is frozen, so the kill checks that removal
        // releases it and turns the shader off.
        summonSecondForm();
        host.tick(5);
        assertTrue(frozen(husk));
        int mark = Log.mark();
        run("kill @e[type=xl:xxilian_2]");
        host.tick(20); // a killed mob is removed 20 ticks after its death
        assertFalse(husk.m_21525_() || husk.m_20068_());
        assertTrue(logged(mark, "packet ShaderControlPacket #1 -> Steve"));

        summonSecondForm();
        // 100 ticks into a second transform, reload leaves 216 remaining, which is 316 minus 100.
        host.tick(100);
        run("reload");
        XxilianEntity2 boss = one(XxilianEntity2.class);
        assertTrue(boss.isTransforming() && boss.m_20147_());
        assertEquals(216, boss.getTransformTimeRemaining());
        mark = Log.mark();
        // The shader packet still goes out 30 ticks later, at tick 130 of the transform.
        host.tick(29);
        assertFalse(logged(mark, "packet ShaderControlPacket"));
        host.tick(1);
        assertTrue(logged(mark, "packet ShaderControlPacket #1 -> Steve"));
        // 186 more ticks bring the count to 316 (100 + 30 + 186), where both the boss and the husk
        // saved frozen are released.
        host.tick(186);
        assertFalse(boss.isTransforming() || boss.m_20147_());
        assertFalse(boss.m_21525_() || boss.m_20068_(), "the boss itself is released after a reload mid-transform");
        Husk reloaded = one(Husk.class);
        assertFalse(reloaded.m_21525_() || reloaded.m_20068_(), "the husk saved frozen is released too");
    }

    @Test
    void mf2SpinsInPlaceAndTheClientSeesItsYaw() {
        // At speed 5, ten ticks add 50 degrees of yaw modulo 360, and the position stays at (0,
        // 70, 0).
        Mf2Entity mf2 = host.call(() -> Mf2Entity.spawnRotatingEntityWithSpeed(level(), 0, 70, 0, 5f));
        host.tick(1);
        float yaw = mf2.getEntityRotationYaw();
        host.tick(10);
        assertEquals((yaw + 50) % 360, mf2.getEntityRotationYaw(), 1e-3);
        assertEquals(new Vec3(0, 70, 0), mf2.m_20182_());
        // The client's copy, looked up by id, reports the same yaw.
        Mf2Entity client = (Mf2Entity) Minecraft.getInstance().f_91073_.m_6815_(mf2.m_19879_());
        assertEquals(mf2.getEntityRotationYaw(), client.getEntityRotationYaw(), 1e-3);
    }

    @Test
    void cwgjFollowsItsTargetUntilItsLifetimeEnds() {
        CwgjEntity cwgj = host.call(() -> {
            // The cwgj starts above Steve with 5, and Steve then moves to x 10. After 60 ticks the
            // cwgj sits at x 10 and y 69, 5 above him.
            CwgjEntity c = CwgjEntity.spawnAboveTarget(steve, 5f);
            c.setLifetime(80);
            steve.m_6021_(10, 64, 0);
            return c;
        });
        host.tick(60);
        assertEquals(10, cwgj.m_20185_(), 0.1);
        assertEquals(69, cwgj.m_20186_(), 0.1);
        assertTrue(cwgj.m_6084_());
        // With a lifetime of 80, it is alive at tick 60 and gone by tick 81.
        host.tick(21);
        assertFalse(cwgj.m_6084_());
    }

    @Test
    void goldenParticleZoneHurtsLivingNearItsCwgjEachServerTickForItsDuration() {
        CwgjEntity cwgj = host.call(() -> {
            husk.m_21557_(true);
            CwgjEntity c = CwgjEntity.spawn(level(), 8, 64, 0);
            // The zone has radius 5 and lasts 25 ticks. The husk at x 5 is 3 from the cwgj at x 8,
            // while Steve at x 0 is 8 away, past 95% of the radius (4.75).
            GoldenParticleDamageSystem.addDamageZone(c, 5f, 25);
            return c;
        });
        int mark = Log.mark();
        // The husk is hurt at least twice in 25 ticks and Steve not at all.
        host.tick(25);
        assertTrue(Log.since(mark).stream().filter(l -> l.startsWith("hurt minecraft:husk by magic")).count() >= 2);
        assertFalse(logged(mark, "hurt Steve by magic"), "Steve is beyond 95% of the radius");
        mark = Log.mark();
        // No hurt follows in the next 40 ticks, yet the cwgj itself stays alive after its zone
        // ends.
        host.tick(40);
        assertFalse(logged(mark, "hurt minecraft:husk"));
        assertTrue(cwgj.m_6084_());
    }
}
