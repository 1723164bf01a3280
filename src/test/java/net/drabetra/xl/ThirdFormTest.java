/*
 * Drives the third boss form through the host: commands summon and damage it, host.tick runs a
 * server tick then a client tick, and the assertions read its flags, the state and timer of its CI
 * attack system, the FX ids from FxCommands.bindings and the log lines. The landed and target
 * helpers give most tests the same start: the boss on the ground at 10 64 0, with Steve as its
 * target at 1000 health. Game state is read and changed inside host.call so that it runs on the
 * server thread. Taking Log.mark before a step and Log.since after it keeps log checks to what
 * that step produced.
 */
package net.drabetra.xl;

import com.lowdragmc.photon.command.FxCommands;
import host.Log;
import net.drabetra.xl.entity.entity1.entity2.CIAttackSystem.AttackState;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ThirdFormTest extends HostTest {

    /** Summons xxilian_3 at 10 64 0 and ticks the 230 spawn + 160 descent ticks to its landing. */
    private XxilianEntity3 landed() {
        run("summon xl:xxilian_3 10 64 0");
        // The spawn test traces this count: 229 ticks bring the gh6 bind, 1 more ends spawning and
        // 159 more end the descent, 389 in all.
        host.tick(389);
        return one(XxilianEntity3.class);
    }

    /** Steve at 0 64 0 with 1000 health, set as the third form's target (as the second form's hand-over does). */
    private ServerPlayer target(XxilianEntity3 boss) {
        ServerPlayer p = player();
        host.call(() -> {
            p.m_21051_(Attributes.f_22276_).m_22100_(1000);
            p.m_21153_(1000);
            boss.m_6710_(p);
            return null;
        });
        return p;
    }

    private AttackState state(XxilianEntity3 e) { return host.call(() -> e.getCIAttackSystem().getCurrentState()); }

    /**
     * Matching "cigj" in m_19880_ keeps the list to the attack's stand, so an empty list means
     * that stand is absent.
     */
    private List<ArmorStand> stands() { return all(ArmorStand.class).stream().filter(s -> s.m_19880_().contains("cigj")).toList(); }

    @Test
    void spawnPhaseBindsGh6AtTick229ThenDescendsAndLands() {
        run("summon xl:xxilian_3 0 70 0");
        XxilianEntity3 e = one(XxilianEntity3.class);
        // After 228 ticks the boss still hovers at its summon height with nothing bound, and the
        // 229th tick binds xl:gh6.
        host.tick(228);
        assertTrue(e.isSpawning() && e.m_20147_() && e.m_20068_());
        assertEquals(70.0, e.m_20186_());
        assertEquals(List.of(), FxCommands.bindings(e));
        host.tick(1);
        assertEquals(List.of("xl:gh6"), FxCommands.bindings(e));
        int mark = Log.mark();
        host.tick(1);
        assertFalse(e.isSpawning());
        assertTrue(e.m_20164_() && e.m_20147_() && e.m_20068_());
        // Reads the client level's copy of the boss by entity id; because each host tick also runs
        // a client tick, IS_SPAWNING must already be false there.
        assertFalse(host.call(() -> Minecraft.getInstance().f_91073_.m_6815_(e.m_19879_()).m_20088_().m_135370_(XxilianEntity3.IS_SPAWNING)));
        host.tick(158);
        assertTrue(e.m_20164_());
        assertTrue(Log.since(mark).contains("animation xl:xxilian_3 descend -> descend"), "the client plays the descent");
        host.tick(1);
        assertFalse(e.m_20164_() || e.m_20147_() || e.m_20068_());
        assertEquals(64.0, e.m_20186_());
        assertTrue(e.getCIAttackSystem().isActive());
    }

    @Test
    void damageIsRefusedWhileSpawningAndDescendingThenCappedAt10WithA5TickCooldown() {
        run("summon xl:xxilian_3 10 64 0");
        host.tick(1);
        // A result of 0 means no entity was damaged, so the hit is refused on tick 1 while
        // spawning and on tick 301 while descending.
        assertEquals(0, host.run("damage @e[type=xl:xxilian_3] 50"));
        host.tick(300);
        assertEquals(0, host.run("damage @e[type=xl:xxilian_3] 50"));
        host.tick(88);
        XxilianEntity3 e = one(XxilianEntity3.class);
        run("damage @e[type=xl:xxilian_3] 50");
        // The 50 is capped to 10, so health goes from 500 to 490.
        assertEquals(490f, e.m_21223_());
        host.tick(11); // past the vanilla i-frames: from here on only the mod's cooldown refuses
        run("damage @e[type=xl:xxilian_3] 4");
        host.tick(4);
        // Four ticks after the 4-point hit the cooldown still refuses, and health stays at 486;
        // the fifth tick lets the next hit through.
        assertEquals(0, host.run("damage @e[type=xl:xxilian_3] 50"));
        assertEquals(486f, e.m_21223_());
        host.tick(1);
        run("damage @e[type=xl:xxilian_3] 50");
        assertEquals(480f, e.m_21223_());
    }

    @Test
    void ciAttackKnocksBackSpawnsTheCigjStandThatHitsFiveTimesThenCoolsDown() {
        XxilianEntity3 boss = landed();
        ServerPlayer p = target(boss);
        host.call(() -> { p.m_6034_(-45, 64, 0); return null; }); // 55 away: no attack
        host.tick(3);
        assertEquals(AttackState.IDLE, state(boss));
        host.call(() -> { p.m_6034_(0, 64, 0); return null; });
        host.tick(1);
        assertEquals(AttackState.ANIMATION_PLAYING, state(boss));
        host.tick(9);
        assertEquals(0.0, p.m_20185_(), 1e-6);
        host.tick(1); // tick 10: knockback away from the boss, pushed on to 20 blocks
        // The velocity points away from the boss at x 10, so it is negative on x, and it is
        // upward.
        assertTrue(p.m_20184_().f_82479_ < 0 && p.m_20184_().f_82480_ > 0);
        host.tick(69);
        assertTrue(p.m_20185_() <= -20, "pushed to " + p.m_20185_());
        assertEquals(List.of(), stands());
        int mark = Log.mark();
        host.tick(1); // tick 80: the stand 10 above the target, invisible, with xl:ci2
        ArmorStand stand = stands().get(0);
        assertTrue(stand.m_20145_());
        assertEquals(p.m_20186_() + 10, stand.m_20186_(), 1.0);
        assertEquals(List.of("xl:ci2"), FxCommands.bindings(stand));
        // From tick 80 to tick 149 the stand hits five times for 10 each, taking the target from
        // 1000 to 950, and it is removed before tick 150.
        host.tick(69);
        assertEquals(AttackState.ANIMATION_PLAYING, state(boss));
        assertEquals(List.of(), all(ArmorStand.class));
        assertEquals(5, Log.since(mark).stream().filter(l -> l.contains("hurt Steve by indirectMagic 10.0")).count());
        assertEquals(950f, p.m_21223_());
        host.tick(1); // tick 150: end, 150-tick cooldown
        assertEquals(AttackState.POST_ATTACK_COOLDOWN, state(boss));
        assertFalse(boss.m_20088_().m_135370_(XxilianEntity3.IS_PLAYING_CI_ANIM));
        // After the 150-tick cooldown the player, still in range, is attacked again on the very
        // next tick.
        host.tick(150);
        assertNotEquals(AttackState.ANIMATION_PLAYING, state(boss));
        host.tick(1);
        assertEquals(AttackState.ANIMATION_PLAYING, state(boss));
    }

    @Test
    void reloadKeepsTheCiStateAndRemovingTheBossMidAttackRemovesItsStand() {
        target(landed());
        // The attack starts one tick after targeting, so 86 ticks leave its timer at 85, which is
        // past the tick-80 stand; reload must keep both.
        host.tick(86);
        run("reload");
        XxilianEntity3 e = one(XxilianEntity3.class);
        assertFalse(e.isSpawning());
        assertEquals(AttackState.ANIMATION_PLAYING, state(e));
        assertEquals(85, e.getCIAttackSystem().getAnimationTimer());
        assertEquals(1, stands().size());
        // Removing the boss inside a single server call must also remove its stand at once.
        host.call(() -> { e.m_146870_(); return null; });
        assertEquals(List.of(), all(ArmorStand.class));
    }
}
