/*
 * Checks that loading the mod leaves its registrations in place and that queued server work runs
 * on its tick. The first test reads the global Forge registries, the default attribute table, the
 * packet channel and both event buses after the host has started. The second queues work through
 * DrabeTra.queueServerWork and steps host ticks.
 */
package net.drabetra.xl;

import net.drabetra.xl.entity.entity1.TransformEffectRenderer;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.entity.entity1.XxilianTransformEffectHandler;
import net.drabetra.xl.init.DrabeTraEntities;
import net.drabetra.xl.init.DrabeTraEntityRenderers;
import net.drabetra.xl.init.DrabeTraItems;
import net.drabetra.xl.init.DrabeTraTabs;
import net.drabetra.xl.network.PacketHandler;
import net.drabetra.xl.network.ShaderControlPacket;
import net.drabetra.xl.network.TransformEffectPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class ModLoadingTest extends HostTest {

    @Test
    void modLoadsRegistriesAttributesPacketsAndSubscribers() {
        // Set equality means an extra or a missing entity type under the xl namespace fails the
        // test, not only a missing one.
        Set<String> types = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                .filter(k -> k.getNamespace().equals("xl")).map(ResourceLocation::getPath).collect(Collectors.toSet());
        assertEquals(Set.of("xxilian", "zid", "zise", "pickup_model", "xxilian_2", "mf2", "zid_2", "cwgj",
                "golden_particle", "xxilian_3"), types);
        assertSame(DrabeTraItems.XXILIAN_SPAWN_EGG.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("xl", "xxilian_spawn_egg")));
        // The mod's tab lists exactly one item, the spawn egg.
        List<ItemStack> tab = DrabeTraTabs.XL_TAB.get().getDisplayItems();
        assertEquals(1, tab.size());
        assertSame(DrabeTraItems.XXILIAN_SPAWN_EGG.get(), tab.get(0).getItem());

        // Five types have default attributes registered, while zid has none.
        assertTrue(DefaultAttributes.has(DrabeTraEntities.XXILIAN.get()));
        assertTrue(DefaultAttributes.has(DrabeTraEntities.XXILIAN_2.get()));
        assertTrue(DefaultAttributes.has(DrabeTraEntities.XXILIAN_3.get()));
        assertTrue(DefaultAttributes.has(DrabeTraEntities.ZISE.get()));
        assertTrue(DefaultAttributes.has(DrabeTraEntities.ZID_2.get()));
        assertFalse(DefaultAttributes.has(DrabeTraEntities.ZID.get()));

        // Two packets are registered in order: id 0 for transform effects and id 1 for shader
        // control. These are the #0 and #1 numbers in the log lines the second-form tests match.
        assertEquals(List.of(0, 1), PacketHandler.INSTANCE.ids());
        assertEquals(TransformEffectPacket.class, PacketHandler.INSTANCE.messageClass(0));
        assertEquals(ShaderControlPacket.class, PacketHandler.INSTANCE.messageClass(1));

        // The mod instance and three classes must be on the Forge bus, and two init classes on the
        // mod's own bus.
        EventBus forge = (EventBus) MinecraftForge.EVENT_BUS;
        EventBus mod = (EventBus) ModLoader.modBus("xl");
        assertTrue(forge.isRegistered(ModLoader.mod("xl")));
        assertTrue(forge.isRegistered(XxilianEntity2.class));
        assertTrue(forge.isRegistered(XxilianTransformEffectHandler.class));
        assertTrue(forge.isRegistered(TransformEffectRenderer.class));
        assertTrue(mod.isRegistered(DrabeTraEntities.class));
        assertTrue(mod.isRegistered(DrabeTraEntityRenderers.class));
    }

    @Test
    void queuedServerWorkRunsAtItsTickEndAndSurvivesAFailingAction() {
        AtomicInteger ran = new AtomicInteger();
        AtomicInteger third = new AtomicInteger();
        host.call(() -> {
            // All three are queued on the server thread. The delay-1 action that throws is queued
            // before the delay-1 counter, so the counter still running proves one failure does not
            // stop the entries after it.
            DrabeTra.queueServerWork(3, third::incrementAndGet);
            DrabeTra.queueServerWork(1, () -> { throw new IllegalStateException("boom"); });
            DrabeTra.queueServerWork(1, ran::incrementAndGet);
            return null;
        });
        DrabeTra.queueServerWork(1, ran::incrementAndGet); // not on the server thread: dropped
        // After two ticks the one-tick counter has run exactly once and the three-tick action has
        // not yet run.
        host.tick(2);
        assertEquals(1, ran.get());
        assertEquals(0, third.get());
        // The three-tick action runs once by tick four.
        host.tick(2);
        assertEquals(1, third.get());
    }
}
