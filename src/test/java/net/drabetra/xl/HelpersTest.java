/*
 * Drives the mod's helper classes and the zid_2 and golden_particle entities inside a fresh host
 * world, one test method per class, each building its own fixtures through the private factories
 * below. Every world read or write goes through host.call so it runs on the server thread.
 * host.tick advances the world by whole ticks, so the asserted tick counts are exact boundaries.
 * Effects are checked on entity state or on host Log lines written after a Log.mark() taken just
 * before the action.
 */
package net.drabetra.xl;

import com.lowdragmc.photon.command.FxCommands;
import host.Log;
import net.drabetra.xl.entity.BoneAttackHelper;
import net.drabetra.xl.entity.CwgjEntity;
import net.drabetra.xl.entity.PickupModelEntity;
import net.drabetra.xl.entity.XxilianRangedAttackHelper;
import net.drabetra.xl.entity.ZidEntity;
import net.drabetra.xl.entity.ZidEntity2;
import net.drabetra.xl.entity.entity1.GoldenParticleEntity;
import net.drabetra.xl.entity.entity1.GoldenParticleSpawner;
import net.drabetra.xl.entity.entity1.GoldenRingParticleSystem;
import net.drabetra.xl.entity.entity1.PhotonFXCommands;
import net.drabetra.xl.entity.entity1.entity2.AttackWeightSystem;
import net.drabetra.xl.entity.entity1.entity2.AttackWeightSystem.AttackType;
import net.drabetra.xl.entity.entity1.entity2.DamageLibrary;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3SkillController;
import net.drabetra.xl.init.DrabeTraEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** P4, P7, P8: zid_2, golden_particle and the helpers the mod offers its callers, one test per class. */
class HelpersTest extends HostTest {

    /**
     * Builds an armor stand at the given position on the server thread and passes it to m_7967_,
     * returning it so later assertions can read its state.
     */
    private ArmorStand stand(double x, double y, double z) {
        return host.call(() -> { ArmorStand s = new ArmorStand(level(), x, y, z); level().m_7967_(s); return s; });
    }

    /**
     * Builds a husk and sets m_21557_(true) before passing it to m_7967_, so the husk already has
     * that state on its first tick.
     */
    private Husk husk(double x, double y, double z) {
        return host.call(() -> {
            Husk h = new Husk(EntityType.f_20458_, level());
            h.m_6034_(x, y, z);
            h.m_21557_(true);
            level().m_7967_(h);
            return h;
        });
    }

    /**
     * Counts the entities for which m_6084_ is false; the stream runs inside host.call so every
     * read happens on the server thread.
     */
    private long dead(List<? extends LivingEntity> all) {
        return host.call(() -> all.stream().filter(e -> !e.m_6084_()).count());
    }

    @Test
    void zid2HitsEveryTenTicksFollowsItsOwnerAndExpires() {
        Husk owner = husk(0, 64, 0);
        List<ArmorStand> victims = List.of(stand(3, 64, 0), stand(0, 64, 3), stand(-3, 64, 0));
        // The owner's target stands 30 blocks east, and the owner is expected to keep its health
        // of 20 at the end.
        host.call(() -> { owner.m_6710_(host.player("Alex", 30, 64, 0)); return null; }); // out of reach
        run("summon xl:zid_2 4 67 4");
        ZidEntity2 zid = one(ZidEntity2.class);
        // The (0, 3, 0) offset from an owner at (0, 64, 0) is why the zid is later expected within
        // 0.5 of (0, 67, 0) instead of its summon point (4, 67, 4).
        host.call(() -> { zid.setFollowOwner(owner, new Vec3(0, 3, 0)); return null; });
        // The stands fall one at a time: one by tick 10, a second on tick 11, and the third only
        // by tick 40.
        host.tick(10);
        assertEquals(1, dead(victims));
        host.tick(1);
        assertEquals(2, dead(victims));
        host.tick(29);
        assertEquals(3, dead(victims));
        assertEquals(20f, owner.m_21223_());
        assertTrue(zid.m_20182_().m_82554_(new Vec3(0, 67, 0)) < 0.5, "follows owner + offset: " + zid.m_20182_());
        // A yaw of -90 within 2 degrees is the direction the test expects toward the owner's
        // target, which lies east.
        assertEquals(-90f, zid.m_146908_(), 2f, "faces the owner's target");
        // Ticks 41 to 105 leave m_213877_ false and tick 106 turns it true, so expiry is pinned to
        // one exact tick counted from the first host.tick.
        host.tick(65);
        assertFalse(zid.m_213877_());
        host.tick(1);
        assertTrue(zid.m_213877_());
    }

    @Test
    void goldenParticleFallsHurtsOnceAndDiscards() {
        // The husks stand 20 blocks apart so each particle can reach only its own husk. a gets the
        // summoned particle with default damage, and b gets the one built in code with damage 4.
        Husk a = husk(0, 64, 0), b = husk(20, 64, 0);
        run("summon xl:golden_particle 0 80 0");
        GoldenParticleEntity built = host.call(() -> {
            GoldenParticleEntity p = new GoldenParticleEntity(level(), 20, 80, 0);
            p.setDamage(4f);
            level().m_7967_(p);
            return p;
        });
        // A particle built through its constructor must still report the registered
        // GOLDEN_PARTICLE type that the summon command uses.
        assertSame(DrabeTraEntities.GOLDEN_PARTICLE.get(), built.m_6095_());
        // After 30 ticks each particle has fallen 16 blocks and hit once: a goes from 20 to 10,
        // and b loses exactly the set 4, from 20 to 16.
        host.tick(30);
        assertEquals(10f, a.m_21223_());
        assertEquals(16f, b.m_21223_());
        // No particle is left, so each one discards itself after its hit.
        assertTrue(all(GoldenParticleEntity.class).isEmpty());
    }

    @Test
    void rangedAttackHelperSpawnsArrowsPickupsAndZidsWithEffects() {
        // Shooter and target lie 10 blocks apart on the x axis, so a positive x velocity on the
        // arrow means it flies toward the target.
        Husk shooter = husk(0, 64, 0), target = husk(10, 64, 0);
        ZidEntity zid = host.call(() -> {
            XxilianRangedAttackHelper.performRangedAttackInternal(shooter, target, 1f);
            XxilianRangedAttackHelper.spawnPickupAboveTarget(level(), target, shooter);
            XxilianRangedAttackHelper.spawnDirectPickupAttack(shooter, target);
            // This is the pickup later read back as pickups.get(4), expected at x 4 and between y
            // 70 and 72.
            XxilianRangedAttackHelper.spawnPickupModel(level(), new Vec3(5, 70, 5), shooter, new Vec3(1, 2, 3));
            ZidEntity z = new ZidEntity(DrabeTraEntities.ZID.get(), level());
            z.m_6034_(2, 66, 0);
            // The zid is returned so the effect check below can leave it out by identity.
            z.shoot(shooter, target, 0, -90, 1.2f);
            XxilianRangedAttackHelper.spawnPickupForZid(z);
            // Together with the call above, this adds two pickups for the zid, one with the
            // default argument and one with 2.0.
            XxilianRangedAttackHelper.spawnPickupForZid(z, 2.0);
            return z;
        });
        // one() fails unless the ranged attack made exactly one arrow, and that arrow must be
        // owned by the shooter.
        AbstractArrow arrow = one(AbstractArrow.class);
        assertSame(shooter, arrow.getOwner());
        assertTrue(arrow.m_20184_().f_82479_ > 1, "arrow flies at the target: " + arrow.m_20184_());
        List<PickupModelEntity> pickups = all(PickupModelEntity.class);
        // Five pickups in all. Three of them point at the target and sit at y 84, 20 above the
        // target's y of 64.
        assertEquals(5, pickups.size());
        assertEquals(3, pickups.stream().filter(p -> p.getTargetEntity() == target && p.m_20186_() == 84).count());
        PickupModelEntity sideways = pickups.get(4);
        assertEquals(4.0, sideways.m_20185_(), 1e-9);
        assertTrue(sideways.m_20186_() >= 70 && sideways.m_20186_() <= 72);

        host.call(() -> {
            target.m_6074_();
            // The count of five below shows this call adds nothing once m_6074_ has been called on
            // the target.
            XxilianRangedAttackHelper.spawnPickupAboveTarget(level(), target, shooter); // dead target: nothing
            // Each name with a null target makes one zid. WEAK still maps to weakness, so case is
            // ignored. Slow gets amplifier 1 and the others 0, and the unknown name stores no
            // effect id.
            for (String name : List.of("slow", "WEAK", "wither", "poison", "unknown"))
                XxilianRangedAttackHelper.spawnZidArrowWithEffect(shooter, null, name);
            return null;
        });
        assertEquals(5, all(PickupModelEntity.class).size());
        // Each new zid is read through saveWithoutId as CustomEffect/EffectAmplifier, in the order
        // the names were given.
        List<String> effects = host.call(() -> all(ZidEntity.class).stream().filter(z -> z != zid).map(z -> {
            CompoundTag tag = z.saveWithoutId(new CompoundTag());
            return tag.m_128461_("CustomEffect") + "/" + tag.m_128451_("EffectAmplifier");
        }).toList());
        assertEquals(List.of("minecraft:slowness/1", "minecraft:weakness/0", "minecraft:wither/0", "minecraft:poison/0", "/0"), effects);
    }

    @Test
    void boneTx2HitsInsideItsConeAndReachWithAPerTargetCooldown() {
        // inside is 1 block east on the cone's axis, wide is 1 block north off the axis, and far
        // is 1.8 east on the axis but past the expected reach.
        ArmorStand inside = stand(1, 64, 0), wide = stand(0, 64, 1), far = stand(1.8, 64, 0);
        Husk attacker = host.call(() -> new Husk(EntityType.f_20458_, level())); // not in the world: its tick count stays put
        // The helper's per-target cooldown follows the attacker's own tick counter, which the test
        // moves by hand below.
        BoneAttackHelper bones = new BoneAttackHelper(attacker);
        Vec3 at = new Vec3(0, 64, 0), east = new Vec3(1, 0, 0);
        // The first call returns true. Only inside is hit, for 15 (20 to 5), so the cone excludes
        // wide and the reach excludes far.
        assertTrue(host.call(() -> bones.performTx2Attack(at, east)));
        assertEquals(5f, inside.m_21223_());
        assertEquals(20f, wide.m_21223_());
        assertEquals(20f, far.m_21223_());
        host.tick(10); // the target's own hurt cooldown is over, the helper's is not
        // While f_19797_ has not moved, the same call returns false and inside keeps its 5.
        assertFalse(host.call(() -> bones.performTx2Attack(at, east)));
        assertEquals(5f, inside.m_21223_());
        // Moving the counter by 10 ends the cooldown, and a second 15-point hit takes inside from
        // 5 to a state where m_6084_ is false.
        attacker.f_19797_ += 10;
        assertTrue(host.call(() -> bones.performTx2Attack(at, east)));
        assertFalse(inside.m_6084_());
    }

    @Test
    void goldenParticleSpawnerSpawnsCountsAndCleansUpGoldenParticles() {
        // The spawner's count is shared across calls, so it is reset first and the expected totals
        // start from zero.
        GoldenParticleSpawner.cleanupAllParticles();
        CwgjEntity cwgj = host.call(() -> {
            CwgjEntity c = DrabeTraEntities.CWGJ.get().m_20615_(level());
            c.m_6034_(0, 64, 0);
            level().m_7967_(c);
            // The dense spawn gives 25 and the total is 125, so the around-cwgj call gives 100.
            // The null call adds none.
            GoldenParticleSpawner.spawnGoldenParticlesAroundCwgj(c);
            GoldenParticleSpawner.spawnDenseGoldenParticles(c, 25);
            GoldenParticleSpawner.spawnGoldenParticlesAroundCwgj(null);
            return c;
        });
        assertEquals(125, GoldenParticleSpawner.getActiveParticleCount());
        assertEquals(125, all(GoldenParticleEntity.class).size());
        // Every particle lies between y 94 and 164, 30 to 100 blocks above the cwgj at y 64.
        assertTrue(all(GoldenParticleEntity.class).stream().allMatch(s -> s.m_20186_() >= 94 && s.m_20186_() <= 164));
        int mark = Log.mark();
        // After this call and one tick, neither the counter nor the world holds a golden particle.
        // The simple spawn shows up only as a logged particles line containing x40.
        host.call(() -> { GoldenParticleSpawner.spawnSimpleGoldenParticles(cwgj, 4); GoldenParticleSpawner.cleanupAllParticles(); return null; });
        host.tick(1);
        assertEquals(0, GoldenParticleSpawner.getActiveParticleCount());
        assertTrue(all(GoldenParticleEntity.class).isEmpty());
        assertTrue(Log.since(mark).stream().anyMatch(l -> l.startsWith("particles ") && l.contains("x40")), String.join("\n", Log.since(mark)));
    }

    @Test
    void goldenParticleSpawnerParticlesHurtWithTheirOwnDamageAndReach() {
        GoldenParticleSpawner.cleanupAllParticles();
        Husk aside = husk(5, 64, 0); // beyond a default particle's reach of 4, within the spawner's 6
        host.call(() -> {
            CwgjEntity c = DrabeTraEntities.CWGJ.get().m_20615_(level());
            c.m_6034_(0, 64, 0);
            level().m_7967_(c);
            GoldenParticleSpawner.spawnDenseGoldenParticles(c, 1); // the first falls straight over the centre
            return null;
        });
        // aside stands 5 blocks out yet loses 10 over 40 ticks, so a spawner particle uses the
        // spawner's damage and reach of 6.
        host.tick(40);
        assertEquals(10f, aside.m_21223_());
    }

    @Test
    void goldenRingStartsTicksAndStops() {
        ArmorStand target = stand(0, 64, 0);
        GoldenRingParticleSystem ring = host.call(() -> new GoldenRingParticleSystem(target));
        int mark = Log.mark();
        // One tick after start the ring is active and has logged exactly ten sound lines and at
        // least one dust particle line.
        host.call(() -> { ring.start(); return null; });
        host.tick(1);
        assertTrue(ring.isActive());
        assertEquals(10, Log.since(mark).stream().filter(l -> l.startsWith("sound ")).count());
        assertTrue(Log.since(mark).stream().anyMatch(l -> l.startsWith("particles minecraft:dust x")), String.join("\n", Log.since(mark)));
        host.call(() -> { ring.tick(); return null; });
        assertTrue(ring.isActive());
        // A plain tick keeps the ring active, but the first tick after m_6074_ on its target turns
        // it off.
        host.call(() -> { target.m_6074_(); ring.tick(); return null; });
        assertFalse(ring.isActive());
    }

    @Test
    void photonCommandsBindRemoveAndClearCache() {
        run("summon xl:zid_2 2 70 0");
        run("summon xl:zid_2 30 70 0");
        List<ZidEntity2> zids = all(ZidEntity2.class);
        // The two zid_2 stand at x 2 and x 30, and the first one listed is used as near.
        ZidEntity2 near = zids.get(0), farther = zids.get(1);
        int mark = Log.mark();
        host.call(() -> {
            // bindFXToEntity gives xl:hhh to near alone. The UUID variant, called with near, gives
            // xl:gh6 to both zids.
            PhotonFXCommands.bindFXToEntity(level(), near, "xl:hhh", new Vec3(0, 1.5, 0));
            PhotonFXCommands.bindFXToEntityByUUID(level(), near, "xl:gh6", Vec3.f_82478_);
            return null;
        });
        assertEquals(List.of("xl:hhh", "xl:gh6"), FxCommands.bindings(near));
        assertEquals(List.of("xl:gh6"), FxCommands.bindings(farther));
        // Clearing near empties its list while farther keeps xl:gh6, leaving one binding in total.
        // clearFXCache issues a photon_client command that the host logs as failed.
        host.call(() -> { PhotonFXCommands.clearFXFromEntity(level(), near, true); PhotonFXCommands.clearFXCache(level()); return null; });
        assertEquals(1, FxCommands.bindings(near).size() + FxCommands.bindings(farther).size());
        assertTrue(Log.since(mark).stream().anyMatch(l -> l.startsWith("command photon_client clear_fx_cache failed")));
        // the entity given is the one bound and cleared, not the zid_2 nearest the world spawn
        host.call(() -> { PhotonFXCommands.bindFXToEntity(level(), farther, "xl:hhh", Vec3.f_82478_); return null; });
        // New bindings append after existing ones, and clearing farther removes both.
        assertEquals(List.of("xl:gh6", "xl:hhh"), FxCommands.bindings(farther));
        host.call(() -> { PhotonFXCommands.clearFXFromEntity(level(), farther, true); return null; });
        assertTrue(FxCommands.bindings(farther).isEmpty());
    }

    @Test
    void xxilian3SkillControllerTogglesItsAi() {
        XxilianEntity3 boss = host.call(() -> DrabeTraEntities.XXILIAN_3.get().m_20615_(level()));
        assertFalse(XxilianEntity3SkillController.hasElevated(boss));
        // disableAI sets and unsets the flag that isAIDisabled reports, and hasElevated is false
        // on a freshly built boss.
        XxilianEntity3SkillController.disableAI(boss, true);
        assertTrue(XxilianEntity3SkillController.isAIDisabled(boss));
        XxilianEntity3SkillController.disableAI(boss, false);
        assertFalse(XxilianEntity3SkillController.isAIDisabled(boss));
    }

    @Test
    void damageLibraryHitsLivingEntitiesInItsBoxButNotTheExcluded() {
        ArmorStand in = stand(2, 64, 0), caster = stand(0, 64, 0), outside = stand(5, 64, 0), above = stand(2, 80, 0);
        ArmorStand ciHit = stand(40, 64, 0);
        host.call(() -> {
            // From the test's positions, the box spans x and z 0 to 3 and y 60 to 70. in at (2,
            // 64) takes the 7 damage (20 to 13). outside at x 5 and above at y 80 fall outside the
            // box, and caster is excluded although it is inside.
            DamageLibrary.damageArea(level(), 0, 0, 3, 3, 60, 70, 7f, null, caster);
            // damageCIArea takes ciHit from 20 to 10 and records caster as the mob that last hurt
            // it.
            DamageLibrary.damageCIArea(level(), ciHit, caster);
            return null;
        });
        assertEquals(13f, in.m_21223_());
        assertEquals(20f, caster.m_21223_());
        assertEquals(20f, outside.m_21223_());
        assertEquals(20f, above.m_21223_());
        assertEquals(10f, ciHit.m_21223_());
        assertSame(caster, ciHit.getLastHurtByMob());
    }

    @Test
    void attackWeightSystemPicksCiAndResolvesIds() {
        assertEquals(AttackType.TCI_ATTACK, AttackWeightSystem.getAttackType("tci_attack"));
        // Unknown and null ids both fall back to CI_ATTACK.
        assertEquals(AttackType.CI_ATTACK, AttackWeightSystem.getAttackType("nope"));
        assertEquals(AttackType.CI_ATTACK, AttackWeightSystem.getAttackType(null));
        // Fifty draws all give CI_ATTACK, and its duration is 150.
        for (int i = 0; i < 50; i++) assertEquals(AttackType.CI_ATTACK, AttackWeightSystem.selectAttackType());
        assertEquals(150, AttackWeightSystem.getAttackDuration(AttackWeightSystem.selectAttackType()));
    }
}
