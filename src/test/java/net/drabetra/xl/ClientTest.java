/*
 * Checks the client side of the mod on a host whose tick advances both server and client. It
 * covers packet encodings and their deferred handling, the world-gray shader driven by the second
 * form's transform and by Yuns timelines, and the transform overlay. It also checks that every xl
 * entity type renders and animates, and that client copies emit particles. Static client state
 * outlives a single test, so it is rebuilt before each test and switched off after. Assertions
 * read either the current post effect's name or Log lines, taking Log.mark() before an action and
 * Log.since(mark) after it.
 */
package net.drabetra.xl;

import host.Log;
import io.netty.buffer.Unpooled;
import net.drabetra.xl.entity.CwgjEntity;
import net.drabetra.xl.entity.entity1.TransformEffectRenderer;
import net.drabetra.xl.entity.entity1.WorldGrayShaderManager;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.network.PacketHandler;
import net.drabetra.xl.network.ShaderControlPacket;
import net.drabetra.xl.network.TransformEffectPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class ClientTest extends HostTest {
    /**
     * The player that every packet in these tests is sent to; a new one comes from player() before
     * each test.
     */
    private ServerPlayer steve;

    @BeforeEach
    void resetClientState() {
        steve = player();
        // static client state outlives each test's client: rebuild the shader chains on this one, overlay off
        client(() -> { WorldGrayShaderManager.reinitialize(); TransformEffectRenderer.setRenderOverlay(false); });
        // A long duration, so no Yuns animation ends on time during a test unless the test lowers
        // it, as the world-gray test does with 0.
        WorldGrayShaderManager.setYunsShaderDuration(60_000);
        host.tick(1); // the shader manager's init task runs on this client tick
    }

    @AfterEach
    void leaveClientStateAsLoaded() {
        client(() -> { WorldGrayShaderManager.stopShader(); TransformEffectRenderer.setRenderOverlay(false); });
        // Restores the duration to 1000 and leaves the shader and overlay off for whatever runs
        // next.
        WorldGrayShaderManager.setYunsShaderDuration(1000);
    }

    /**
     * Runs r on the client through Minecraft.call and discards the result, so static client state
     * is changed from the client side.
     */
    private static void client(Runnable r) { Minecraft.getInstance().call(() -> { r.run(); return null; }); }

    private static String effect() {
        // Null when no post effect is active, otherwise its name, such as
        // "xl:shaders/post/world_gray.json".
        PostChain chain = Minecraft.getInstance().f_91063_.currentEffect();
        return chain == null ? null : chain.getName();
    }

    /**
     * Sends through PacketHandler inside host.call, so the packet leaves the host side as it would
     * from the server.
     */
    private void send(Object msg) { host.call(() -> { PacketHandler.sendToClient(steve, msg); return null; }); }

    /**
     * Reads back what an encoder wrote: exactly 7 bytes are read as a 4-byte int followed by
     * booleans, and any other length as booleans only. Example: ShaderControlPacket(7, true,
     * false, true) writes 4 + 3 = 7 bytes and gives "7 T F T"; a two-flag TransformEffectPacket
     * gives " T F", with a leading space and no int.
     */
    private static <T> String bytes(BiConsumer<T, FriendlyByteBuf> encoder, T msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encoder.accept(msg, buf);
        StringBuilder s = new StringBuilder();
        if (buf.readableBytes() == 7) s.append(buf.readInt());
        while (buf.readableBytes() > 0) s.append(buf.readBoolean() ? " T" : " F");
        return s.toString();
    }

    /**
     * Encodes, decodes and encodes again, so the result matches bytes(...) of the original only
     * when decode restores every field.
     */
    private static String reencoded(ShaderControlPacket p) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ShaderControlPacket.encode(p, buf);
        return bytes(ShaderControlPacket::encode, ShaderControlPacket.decode(buf));
    }

    @Test // N1
    void packetsRoundTripWithTheirConstructorFlagsAndAreHandledOnTheClientTick() {
        assertEquals("7 T F T", bytes(ShaderControlPacket::encode, new ShaderControlPacket(7, true, false, true)));
        // The three-argument constructor leaves the last flag false, while the id-plus-false
        // constructor sets the other two flags true.
        assertEquals("7 T F F", bytes(ShaderControlPacket::encode, new ShaderControlPacket(7, true, false)));
        assertEquals("7 F T T", bytes(ShaderControlPacket::encode, new ShaderControlPacket(7, false)));
        // A negative id also survives the round trip.
        assertEquals("-3 T F T", reencoded(new ShaderControlPacket(-3, true, false, true)));
        assertEquals(" T F", bytes(TransformEffectPacket::encode, new TransformEffectPacket(true)));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        TransformEffectPacket.encode(new TransformEffectPacket(false, true), buf);
        assertEquals(" F T", bytes(TransformEffectPacket::encode, TransformEffectPacket.decode(buf)));

        // Sending only queues the handling: nothing logs "handled" until the client ticks once.
        int mark = Log.mark();
        send(new ShaderControlPacket(99, false));
        send(new TransformEffectPacket(false));
        assertFalse(Log.since(mark).stream().anyMatch(l -> l.endsWith("handled")), "handled before the client ticked");
        host.tick(1);
        List<String> log = Log.since(mark);
        assertTrue(log.contains("packet ShaderControlPacket handled"), log::toString);
        assertTrue(log.contains("packet TransformEffectPacket handled"), log::toString);
    }

    @Test // C1
    void worldGrayFollowsTheSecondFormsTransformAndTheYunsTimeline() {
        // The second form's transform turns world gray on at its tick 130, so the effect is absent
        // at 125 and present at 135.
        run("summon xl:xxilian_2 5 64 5");
        XxilianEntity2 cyrene = one(XxilianEntity2.class);
        host.tick(125);
        assertNull(effect());
        host.tick(10); // ShaderControlPacket(id,true,true) at transform tick 130
        assertEquals("xl:shaders/post/world_gray.json", effect());
        send(new ShaderControlPacket(cyrene.m_19879_() + 1000, false)); // another entity's off: ignored
        host.tick(2);
        assertEquals("xl:shaders/post/world_gray.json", effect());
        // By 135 + 2 + 185 = 322 ticks after the summon, the transform has ended and its off
        // packet has cleared the effect.
        host.tick(185); // transform end: ShaderControlPacket(id,false)
        assertNull(effect());

        // Unlike the transform's packet, this one starts a Yuns timeline instead of switching the
        // shader on at once.
        send(new ShaderControlPacket(42, true, false, true));
        host.tick(70); // handled on the first of these ticks: progress 70 at its 70th
        assertNull(effect());
        host.tick(1); // the queued activation runs
        assertEquals("xl:shaders/post/world_gray.json", effect());
        host.tick(5);
        assertEquals("xl:shaders/post/world_gray.json", effect());
        // Dropping the duration to 0 ends the running animation on the next tick, which removes
        // the shader and clears isAnimating.
        WorldGrayShaderManager.setYunsShaderDuration(0);
        host.tick(1);
        assertNull(effect());
        assertFalse(WorldGrayShaderManager.isAnimating());
    }

    @Test // C1
    void aNewYunsAnimationTakesOverFromTheOneOnScreen() {
        // Timeline: the effect appears 71 ticks after the first packet; the second packet restarts
        // the count, the effect reappears after 1 + 70 ticks, and it ends after 1 + 70 + 229 = 300
        // ticks of progress.
        send(new ShaderControlPacket(42, true, false, true));
        host.tick(71);
        assertEquals("xl:shaders/post/world_gray.json", effect());
        send(new ShaderControlPacket(43, true, false, true));
        host.tick(1);
        assertNull(effect(), "the running animation's shader is shut down");
        host.tick(70);
        assertEquals("xl:shaders/post/world_gray.json", effect());
        host.tick(229); // progress 300: the animation ends
        assertNull(effect());
    }

    @Test // C2
    void transformEffectPacketTurnsTheOverlayBlitOnAndOff() {
        int mark = Log.mark();
        send(new TransformEffectPacket(true));
        host.tick(3);
        // One blit per client tick while the overlay is on, so 3 ticks give 3 lines; the overlay
        // packet also brings up the world-gray shader.
        assertEquals(3, Log.since(mark).stream().filter(l -> l.startsWith("gui blit xl:textures/ui/transform_overlay.png")).count());
        assertEquals("xl:shaders/post/world_gray.json", effect());
        send(new TransformEffectPacket(false));
        host.tick(1); // handled before this frame
        // The mark is taken only after the off packet's tick, so a blit from that frame is not
        // counted.
        mark = Log.mark();
        host.tick(3);
        assertTrue(Log.since(mark).stream().noneMatch(l -> l.startsWith("gui blit")), () -> Log.since(0).toString());
        assertNull(effect());
    }

    @Test // C3
    void everyEntityTypeRendersWithItsResourcesAndPlaysItsAnimations() {
        // Every registered xl entity type, by path; the test passes only if each one appears on
        // the client.
        Set<String> types = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                .filter(k -> k.getNamespace().equals("xl")).map(k -> k.getPath()).collect(Collectors.toSet());
        int mark = Log.mark();
        int i = 0;
        for (String type : types) { // on a ring of radius 12 (zid_2 hits only within 10.5 of itself)
            // Evenly spaced angles: with 8 types, i = 2 gives a = pi/2 and the spawn point (0,
            // 12). Locale.ROOT keeps the decimal point a dot so the command parses.
            double a = 2 * Math.PI * i++ / types.size();
            run(String.format(java.util.Locale.ROOT, "summon xl:%s %.1f %d %.1f", type, 12 * Math.cos(a), type.equals("golden_particle") || type.equals("pickup_model") ? 90 : 64, 12 * Math.sin(a)));
        }
        host.tick(2);
        // After 2 ticks the client's entity list must hold exactly the same set of xl types.
        assertEquals(types, Minecraft.getInstance().call(() -> Minecraft.getInstance().f_91073_.getAllEntitiesList().stream()
                .map(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())).filter(k -> k.getNamespace().equals("xl"))
                .map(k -> k.getPath()).collect(Collectors.toSet())));
        host.tick(320);
        List<String> log = Log.since(mark);
        // Keeps only the animation, render error and no renderer lines before they are checked.
        log.removeIf(l -> !l.startsWith("animation ") && !l.startsWith("render error") && !l.startsWith("no renderer"));
        assertTrue(log.stream().noneMatch(l -> l.startsWith("render error") || l.startsWith("no renderer")), log::toString);
        for (String animated : List.of("xxilian base -> idle", "zise controller -> idle", "pickup_model controller -> idle",
                "mf2 idleController -> fz", "zid_2 idleController -> idle", "cwgj idleController -> cwgj", "xxilian_3 spawn -> spawn"))
            assertTrue(log.contains("animation xl:" + animated), animated);
        // The second form must log its transform animation before its movement controller reaches
        // idle1.
        int two = log.indexOf("animation xl:xxilian_2 transform -> two");
        assertTrue(two >= 0 && log.indexOf("animation xl:xxilian_2 movement -> idle1") > two, log::toString);
    }

    @Test // C4
    void clientCopiesAddTheirParticles() {
        for (String type : List.of("zid", "pickup_model", "golden_particle", "mf2", "cwgj")) {
            run("summon xl:" + type + " 20 80 20");
            Entity server = all(Entity.class).stream().filter(e -> !e.m_213877_() && e.m_20185_() == 20).findFirst().orElseThrow();
            host.tick(1);
            Entity copy = Minecraft.getInstance().call(() -> Minecraft.getInstance().f_91073_.m_6815_(server.m_19879_()));
            if (type.equals("mf2")) client(() -> copy.f_19797_ = 20_000); // its client lifetime is up
            if (type.equals("cwgj")) client(() -> ((CwgjEntity) copy).setLifetime(2));
            int mark = Log.mark();
            host.tick(6);
            assertTrue(Log.since(mark).stream().anyMatch(l -> l.startsWith("client particles")), type);
            // The server copy is discarded and one more tick runs, so the next round's x = 20
            // filter on live entities finds only the newly summoned one.
            host.call(() -> { server.m_146870_(); return null; });
            host.tick(1);
        }
    }
}
