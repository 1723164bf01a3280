/*
 * Drives the first form's WeightedAttackSystem through each attack on a live server. Weights are
 * set through the private attackSystem field so a summoned first form can choose only one option,
 * and each test waits for that attack's synced flag to rise. Each attack is then checked tick by
 * tick against its timeline: the arrow and the SHOOT window, BOW1's teleport and its husk and Zise
 * summons, and BOW2's damage key times and knockback. Further tests cover the odds, interrupting
 * an attack, the death hand-over to a second form, and a reload that keeps texture and flags.
 */
package net.drabetra.xl;

import host.Log;
import net.drabetra.xl.entity.Tx2DamageSystem;
import net.drabetra.xl.entity.WeightedAttackSystem;
import net.drabetra.xl.entity.WeightedAttackSystem.AttackOption;
import net.drabetra.xl.entity.XxilianEntity;
import net.drabetra.xl.entity.ZiseEntity;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.entity.entity1.XxilianTransformEffectHandler;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FirstFormTest extends HostTest {

    /** A player that survives a whole attack cycle. */
    private ServerPlayer toughPlayer() {
        ServerPlayer p = player();
        // Max health is set first and then health, both to 10000, so the player outlives full
        // attack cycles.
        host.call(() -> { p.m_21051_(Attributes.f_22276_).m_22100_(10000); p.m_21153_(10000); return null; });
        return p;
    }

    /** Summons a first form at (x, 64, z) whose system can only choose {@code only}. */
    private XxilianEntity xxilian(double x, double z, AttackOption only) {
        run("summon xl:xxilian " + x + " 64 " + z);
        XxilianEntity x1 = one(XxilianEntity.class);
        host.call(() -> {
            WeightedAttackSystem s = attacks(x1);
            // Weight 1 for the chosen option and 0 for the other two bow options; NOTHING is left
            // as it is.
            s.setWeight(only, 1);
            for (AttackOption o : List.of(AttackOption.BOW, AttackOption.BOW1, AttackOption.BOW2)) if (o != only) s.setWeight(o, 0);
            return null;
        });
        return x1;
    }

    static WeightedAttackSystem attacks(XxilianEntity e) throws ReflectiveOperationException {
        // Reflection is needed because attackSystem is private and has no getter, so the name here
        // must match the field in XxilianEntity.
        Field f = XxilianEntity.class.getDeclaredField("attackSystem");
        f.setAccessible(true);
        return (WeightedAttackSystem) f.get(e);
    }

    private boolean flag(XxilianEntity e, EntityDataAccessor<Boolean> key) {
        return host.call(() -> e.m_20088_().m_135370_(key));
    }

    /** Ticks until {@code flag} rises (target goals look on a random interval, so the first attack has no fixed tick). */
    private void tickUntil(XxilianEntity e, EntityDataAccessor<Boolean> key) {
        // Waits at most 300 ticks; if the flag never rose, the assertion then fails.
        for (int i = 0; i < 300 && !flag(e, key); i++) host.tick(1);
        assertTrue(flag(e, key), "attack started");
    }

    private float health(ServerPlayer p) {
        return host.call(p::m_21223_);
    }

    @Test
    void spawnEggSpawnsAFirstForm() {
        player();
        run("use xl:xxilian_spawn_egg 0 64 0");
        XxilianEntity x = one(XxilianEntity.class);
        assertFalse(x instanceof XxilianEntity2);
        assertEquals(0.5, x.m_20185_(), 1e-6);
        assertEquals(64.0, x.m_20186_(), 1e-6);
    }

    @Test
    void bowTargetsThePlayerAndShootsAnArrowThatHitsIt() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = xxilian(3, 0, AttackOption.BOW);
        tickUntil(x, XxilianEntity.SHOOT);
        // The bow attack targets the player and has one arrow in flight when SHOOT rises.
        assertSame(p, host.call(x::m_5448_));
        assertEquals(1, all(AbstractArrow.class).size());
        host.tick(20);
        assertTrue(health(p) < 10000, "the arrow hit the player");
        host.tick(50);
        // SHOOT is still up 70 ticks after the attack began and is down by 75.
        assertTrue(flag(x, XxilianEntity.SHOOT));
        host.tick(5);
        assertFalse(flag(x, XxilianEntity.SHOOT), "SHOOT falls by 75 ticks");
    }

    @Test
    void bow1TeleportsSummonsAtMostThreeHusksAndPutsAZiseOverTheNearest() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = xxilian(6, 0, AttackOption.BOW1);
        host.call(() -> { x.m_21051_(Attributes.f_22279_).m_22100_(0); return null; }); // only teleports move it: stays in range
        tickUntil(x, XxilianEntity.BOW1);
        host.tick(1); // frame 1
        double d = Math.hypot(x.m_20185_() - p.m_20185_(), x.m_20189_() - p.m_20189_());
        // Frame 1 moves it 20 to 25 blocks from the player; the bounds of 17.5 and 27 allow for
        // rounding to block positions.
        assertTrue(d > 17.5 && d < 27, "teleported 20-25 blocks (block-rounded) around the target: " + d);
        assertEquals(64.0, x.m_20186_(), 1e-6, "onto the ground");
        host.tick(90);
        // No husk exists in frames 1 to 91; the first appears at frame 92 with the lds1 tag, 103
        // health and the player as its target.
        assertTrue(all(Husk.class).isEmpty());
        host.tick(1); // frame 92
        Husk husk = one(Husk.class);
        assertTrue(husk.m_19880_().contains("lds1"));
        assertEquals(103f, husk.m_21223_(), 0.01f);
        assertSame(p, host.call(husk::m_5448_));
        // At frame 126 a Zise claims the husk, which gains lds2.
        host.tick(34); // frame 126
        ZiseEntity zise = one(ZiseEntity.class);
        assertTrue(husk.m_19880_().contains("lds2"));
        assertEquals(husk.m_20148_(), zise.getFollowingHuskUUID());
        host.tick(23);
        // BOW1 is down 1 + 90 + 1 + 34 + 23 = 149 ticks after it rose.
        assertFalse(flag(x, XxilianEntity.BOW1), "BOW1 falls after 149 ticks");
        host.tick(3 * 180);
        // Three more 180-tick cycles still leave 3 husks and one Zise.
        assertEquals(3, all(Husk.class).size(), "at most 3 husks alive");
        assertEquals(1, all(ZiseEntity.class).size());
    }

    @Test
    void weightsSetTheOddsAndInterruptAndKillEndTheAttackAndItsHusks() {
        toughPlayer();
        XxilianEntity x = xxilian(6, 0, AttackOption.BOW1);
        // A fresh system's odds are percentages of its total weight, rounded to two places: 39.13
        // + 26.09 + 34.78 = 100.
        assertEquals(Map.of("bow", 39.13, "bow1", 26.09, "bow2", 34.78), new WeightedAttackSystem(x).getProbabilities());
        WeightedAttackSystem s = host.call(() -> attacks(x));
        // With only BOW1 weighted, its odds are 100 and the others are 0.
        assertEquals(Map.of("bow", 0.0, "bow1", 100.0, "bow2", 0.0), s.getProbabilities());
        host.call(() -> { s.setWeight(AttackOption.BOW1, 0); return null; }); // a zero total falls back to the defaults
        assertEquals(Map.of("bow", 70.0, "bow1", 20.0, "nothing", 10.0), s.getProbabilities());
        host.call(() -> { s.setWeight(AttackOption.BOW, 0); s.setWeight(AttackOption.NOTHING, 0); return null; });
        host.call(() -> { x.m_21051_(Attributes.f_22279_).m_22100_(0); return null; });
        tickUntil(x, XxilianEntity.BOW1);
        host.tick(92);
        Husk husk = one(Husk.class);
        // interrupt lowers BOW1 and returns the system to IDLE; killAllSummonedHusks kills the
        // husk and empties the count.
        host.call(() -> { s.interrupt(); s.killAllSummonedHusks(); return null; });
        assertFalse(flag(x, XxilianEntity.BOW1));
        assertEquals(WeightedAttackSystem.AttackState.IDLE, s.getCurrentState());
        assertFalse(husk.m_6084_());
        assertEquals(0, s.getSummonedHuskCount());
    }

    @Test
    void bow2HitsThePlayerFor35AtEachKeyTime() {
        ServerPlayer p = toughPlayer();
        host.call(() -> { p.m_21051_(Attributes.f_22278_).m_22100_(1); return null; }); // the knockback would push it out of reach
        XxilianEntity x = xxilian(4, 0, AttackOption.BOW2);
        tickUntil(x, XxilianEntity.BOW2);
        List<Integer> hits = new ArrayList<>();
        for (int frame = 1; frame <= 268; frame++) {
            int mark = Log.mark();
            host.tick(1);
            // A frame counts as a hit when the log shows the player hurt by a mob for 35.
            if (Log.since(mark).stream().anyMatch(l -> l.startsWith("hurt Steve by mob 35.0"))) hits.add(frame);
            if (frame == 260) assertTrue(flag(x, XxilianEntity.BOW2));
        }
        assertFalse(flag(x, XxilianEntity.BOW2), "BOW2 falls by 268 ticks");
        // key times 1.0 .. 12.29 s; the 2.5 s key comes at frame 48, 9 ticks after the 2.0 s hit: held by the cooldown
        assertEquals(List.of(19, 29, 39, 58, 141, 194, 214, 244), hits);
        // Eight hits of 35: 10000 - 280 = 9720.
        assertEquals(10000 - 8 * 35, health(p), 0.01f);
    }

    @Test
    void bow2KnockbackPushesAwayFromTheFlyingPoint() {
        ServerPlayer p = toughPlayer();
        run("summon xl:xxilian 4 64 0");
        XxilianEntity x = one(XxilianEntity.class);
        // A separate Tx2DamageSystem on an AI-less entity, so only these calls tick it; 19 ticks
        // reach the first key time, matching the first hit at frame 19 above.
        Tx2DamageSystem tx2 = new Tx2DamageSystem(x);
        host.call(() -> {
            x.m_21557_(true);
            x.m_146922_(90f); // looks to -X at the player: at the first key time the flying point is between them
            x.m_6710_(p);
            tx2.startBow2Animation(268);
            for (int i = 0; i < 19; i++) tx2.tick();
            return null;
        });
        assertEquals(10000 - 35, health(p), 0.01f);
        // A negative x velocity means the player was pushed further toward -X, away from the
        // flying point.
        assertTrue(p.m_20184_().f_82479_ < 0, "pushed away: " + p.m_20184_());
    }

    @Test
    void defeatedFirstFormHandsOverToATransformingSecondFormOnce() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = xxilian(6, 0, AttackOption.BOW);
        tickUntil(x, XxilianEntity.SHOOT);
        host.call(() -> { XxilianTransformEffectHandler.cleanupAllEffects(); return null; }); // static state of earlier tests
        double px = x.m_20185_(), pz = x.m_20189_();
        // 10000 damage kills the first form, and its death spawns the second form at the same x
        // and z.
        run("damage @e[type=xl:xxilian] 10000");
        XxilianEntity2 second = one(XxilianEntity2.class);
        assertEquals(px, second.m_20185_(), 1e-6);
        assertEquals(pz, second.m_20189_(), 1e-6);
        assertSame(p, host.call(second::m_5448_));
        assertTrue(second.isTransforming());
        // The successor is mid-transform and the shared transform effect is active.
        assertTrue(XxilianTransformEffectHandler.isTransformEffectActive());
        // its own step must not run the first form's system (the host calls m_8024_ once per AI tick)
        assertEquals(WeightedAttackSystem.AttackState.IDLE, host.call(() -> {
            for (int i = 0; i < 40; i++) second.m_8024_();
            return attacks(second).getCurrentState();
        }));
        // Killing the second form must not spawn another one; all(XxilianEntity.class) also counts
        // XxilianEntity2, so an empty list means neither kind is left.
        run("kill @e[type=xl:xxilian_2]");
        host.tick(25);
        assertTrue(all(XxilianEntity.class).isEmpty(), "no second hand-over");
    }

    @Test
    void reloadKeepsTextureAndFlags() throws ReflectiveOperationException {
        run("summon xl:xxilian 3 64 3");
        XxilianEntity x = one(XxilianEntity.class);
        Field tex = XxilianEntity.class.getDeclaredField("TEXTURE");
        tex.setAccessible(true);
        // TEXTURE is private, so reflection reads it in order to write a non-default texture.
        @SuppressWarnings("unchecked") EntityDataAccessor<String> key = (EntityDataAccessor<String>) tex.get(null);
        host.call(() -> { x.m_20088_().m_135381_(key, "skin_b"); x.setHasPlayedTransformAnim(true); return null; });
        // After the reload command a different instance is found, built from the saved tag.
        run("reload");
        XxilianEntity loaded = one(XxilianEntity.class);
        assertNotSame(x, loaded);
        assertEquals("skin_b", loaded.getTexture());
        assertTrue(loaded.hasPlayedTransformAnim());
        // The first form was saved with IsSecondForm false and loads that way.
        assertFalse(loaded.isSecondForm());
    }
}
