/*
 * Exercises what the first form summons by calling XxilianRangedAttackHelper directly on an
 * AI-less first form. It covers the Zid bolt's flight, attachment, effect and damage schedule,
 * falling and bound pickup models, and a Zise's claim on a tagged husk. Players get 1000 health so
 * a whole schedule lands without killing them. Damage is read back from "hurt <name> ..." log
 * lines after a Log mark, so each list compares exact amounts in order.
 */
package net.drabetra.xl;

import host.Log;
import net.drabetra.xl.entity.PickupModelEntity;
import net.drabetra.xl.entity.XxilianEntity;
import net.drabetra.xl.entity.XxilianRangedAttackHelper;
import net.drabetra.xl.entity.ZidEntity;
import net.drabetra.xl.entity.ZiseEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FirstFormSummonsTest extends HostTest {

    private ServerPlayer toughPlayer() {
        ServerPlayer p = player();
        // The maximum is raised first, because health cannot be set above it.
        host.call(() -> { p.m_21051_(Attributes.f_22276_).m_22100_(1000); p.m_21153_(1000); return null; });
        return p;
    }

    /** A first form without AI at (x, 64, z), so only the calls of the test act. */
    private XxilianEntity stillXxilian(double x, double z) {
        run("summon xl:xxilian " + x + " 64 " + z);
        XxilianEntity e = one(XxilianEntity.class);
        host.call(() -> { e.m_21557_(true); return null; });
        return e;
    }

    private List<Float> hurts(int mark, String who) {
        List<Float> amounts = new ArrayList<>();
        for (String l : Log.since(mark)) {
            // Field 4 of the space-split line is the amount: "hurt Steve by mob 35.0" gives 35.0.
            if (l.startsWith("hurt " + who + " ")) amounts.add(Float.parseFloat(l.split(" ")[4]));
        }
        return amounts;
    }

    @Test
    void zidBoltReachesThePlayerSticksAboveItAndHitsOnSchedule() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = stillXxilian(8, 0);
        // no target: flies along the shooter's look (yaw -90 looks to +X, away from the player)
        Vec3 untargeted = host.call(() -> {
            x.m_146922_(-90f);
            XxilianRangedAttackHelper.spawnZidArrow(x, null);
            ZidEntity z = one(ZidEntity.class);
            Vec3 v = z.m_20184_();
            // The bolt is removed at once, so the next one(ZidEntity.class) finds only the
            // targeted bolt.
            z.m_146870_();
            return v;
        });
        // Speed 1.2 along +X with no vertical or Z part: the untargeted bolt flies straight along
        // the look direction.
        assertEquals(1.2, untargeted.f_82479_, 1e-4);
        assertEquals(0, untargeted.f_82480_, 1e-4);
        assertEquals(0, untargeted.f_82481_, 1e-4);

        int mark = Log.mark();
        host.call(() -> { XxilianRangedAttackHelper.spawnZidArrowWithEffect(x, p, "slow"); return null; });
        ZidEntity zid = one(ZidEntity.class);
        // pickups counts the models removed each tick, and ticks limits the wait for the bolt to
        // 20.
        int pickups = 0, ticks = 0;
        while (!zid.hasTriggeredEffect() && ticks++ < 20) host.tick(1);
        assertTrue(zid.hasTriggeredEffect(), "the bolt reached the player");
        assertSame(p, zid.getAffectedEntity());
        // Attached 0.5 above the top of the player: feet y plus height plus 0.5.
        assertEquals(p.m_20186_() + p.m_20206_() + 0.5, zid.m_20186_(), 1e-6, "sticks above the player");
        // The "slow" effect gives f_19597_ for 100 ticks at amplifier 1.
        assertEquals(100, host.call(() -> p.getEffect(MobEffects.f_19597_).getDuration()));
        assertEquals(1, host.call(() -> p.getEffect(MobEffects.f_19597_).getAmplifier()));
        for (int i = 0; i < 110 && zid.m_6084_(); i++) {
            // count and drop the falling pickups, so only the bolt's own hits reach the player
            pickups += host.call(() -> {
                List<PickupModelEntity> found = all(PickupModelEntity.class);
                found.forEach(PickupModelEntity::m_146870_);
                return found.size();
            });
            host.tick(1);
        }
        assertFalse(zid.m_6084_(), "gone after its 100 attached ticks");
        // The schedule is 5 on impact, four hits of 2.5 and 10 at the end, 5 + 4 × 2.5 + 10 = 25
        // in all.
        assertEquals(List.of(5f, 2.5f, 2.5f, 2.5f, 2.5f, 10f), hurts(mark, p.getScoreboardName()));
        assertTrue(pickups >= 5, "pickups spawned: " + pickups);
    }

    @Test
    void zidStaysOnAVictimThatMovesOutOfItsRange() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = stillXxilian(8, 0);
        host.call(() -> { XxilianRangedAttackHelper.spawnZidArrow(x, p); return null; });
        ZidEntity zid = one(ZidEntity.class);
        for (int i = 0; i < 20 && !zid.hasTriggeredEffect(); i++) host.tick(1);
        int mark = Log.mark();
        // The mark is taken after the impact, so only the attached schedule counts: four hits of
        // 2.5 and the final 10, despite the distance.
        host.call(() -> { p.m_6021_(50, 64, 0); return null; }); // 42 blocks from the launch point
        for (int i = 0; i < 100; i++) {
            host.call(() -> { all(PickupModelEntity.class).forEach(PickupModelEntity::m_146870_); return null; });
            host.tick(1);
        }
        assertFalse(zid.m_6084_());
        assertEquals(List.of(2.5f, 2.5f, 2.5f, 2.5f, 10f), hurts(mark, p.getScoreboardName()));
    }

    @Test
    void pickupFallsOnItsTargetOnceOrFollowsItsBoundEntity() {
        ServerPlayer p = toughPlayer();
        XxilianEntity x = stillXxilian(5, 0);
        int mark = Log.mark();
        host.call(() -> { XxilianRangedAttackHelper.spawnPickupAboveTarget(level(), p, x); return null; });
        PickupModelEntity falling = one(PickupModelEntity.class);
        // Spawned 20 above the player's y of 64, at 84.
        assertEquals(84.0, falling.m_20186_(), 1e-6);
        host.tick(60);
        // Sixty ticks cover the fall; a single 5 shows the pickup does not hit again.
        assertEquals(List.of(5f), hurts(mark, p.getScoreboardName()), "hit once for its collision damage");

        // A bound pickup keeps an offset from its entity: (1, 3, 2) added to the first form's new
        // position (10, 64, 10) gives (11, 67, 12), with y within 0.5.
        host.call(() -> { falling.m_146870_(); XxilianRangedAttackHelper.spawnPickupModel(level(), new Vec3(0, 80, 0), x, new Vec3(1, 3, 2)); return null; });
        PickupModelEntity bound = one(PickupModelEntity.class);
        host.call(() -> { x.m_6021_(10, 64, 10); return null; });
        host.tick(3);
        assertEquals(11, bound.m_20185_(), 1e-6);
        assertEquals(12, bound.m_20189_(), 1e-6);
        assertEquals(67, bound.m_20186_(), 0.5);
    }

    @Test
    void pickupThatMissesItsTargetLandsOnTheGround() {
        ServerPlayer p = toughPlayer();
        // The player moves away right after the spawn, so the pickup falls where the player was.
        host.call(() -> { XxilianRangedAttackHelper.spawnPickupAboveTarget(level(), p, null); p.m_6021_(10, 64, 0); return null; });
        PickupModelEntity pickup = one(PickupModelEntity.class);
        host.tick(38);
        // Still falling at 38 ticks, then landed and removed by 45, resting at y 64.
        assertTrue(pickup.m_6084_() && pickup.m_20186_() > 64);
        host.tick(7);
        assertFalse(pickup.m_6084_(), "landed");
        assertEquals(64.0, pickup.m_20186_(), 1e-6);
    }

    /** A husk without AI at (x, 64, 0) carrying the given tags. */
    private Husk husk(double x, String... tags) {
        run("summon minecraft:husk " + x + " 64 0");
        return host.call(() -> {
            // The husk is picked by its exact x, so each call returns the one just summoned.
            Husk h = level().getAllEntitiesList().stream().filter(e -> e instanceof Husk && e.m_20185_() == x).map(e -> (Husk) e).findFirst().orElseThrow();
            h.m_21557_(true);
            for (String t : tags) h.m_20049_(t);
            return h;
        });
    }

    @Test
    void ziseClaimsTheNearestFreeLds1HuskAndReleasesItOnRemoval() {
        // The husk at 2 already carries lds2 and the one at 1 lacks lds1, so the nearest eligible
        // husk is at 4, not 8.
        Husk farther = husk(8, "lds1"), nearest = husk(4, "lds1"), claimed = husk(2, "lds1", "lds2"), untagged = husk(1);
        run("summon xl:zise 0 70 0");
        ZiseEntity zise = one(ZiseEntity.class);
        host.tick(20);
        assertEquals(nearest.m_20148_(), zise.getFollowingHuskUUID(), "the nearest lds1 husk without lds2");
        assertTrue(nearest.m_19880_().contains("lds2"));
        assertFalse(farther.m_19880_().contains("lds2") || untagged.m_19880_().contains("lds2"));
        host.tick(10);
        // The Zise then rides 2 above its husk, matching its x within 0.05.
        assertEquals(nearest.m_20185_(), zise.m_20185_(), 0.05);
        assertEquals(nearest.m_20186_() + 2, zise.m_20186_(), 0.15);
        host.call(() -> { zise.m_146870_(); return null; });
        // Removal drops lds2 only from the husk this Zise claimed; the husk that was already
        // claimed keeps its tag.
        assertFalse(nearest.m_19880_().contains("lds2"), "released on removal");
        assertTrue(claimed.m_19880_().contains("lds2"));
    }
}
