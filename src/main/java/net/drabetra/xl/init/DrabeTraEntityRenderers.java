/*
 * Client-only wiring that binds a renderer factory to each entity type from DrabeTraEntities and,
 * once client setup runs, hands control to WorldGrayShaderManager. Both handlers are static and
 * are found through the mod-bus subscriber annotation, so nothing here is called directly.
 */
package net.drabetra.xl.init;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.drabetra.xl.client.renderer.CwgjRenderer;
import net.drabetra.xl.client.renderer.Mf2Renderer;
import net.drabetra.xl.client.renderer.PickupModelEntityRenderer;
import net.drabetra.xl.client.renderer.XxilianEntity2Renderer;
import net.drabetra.xl.client.renderer.XxilianEntity3Renderer;
import net.drabetra.xl.client.renderer.XxilianRenderer;
import net.drabetra.xl.client.renderer.ZidRenderer;
import net.drabetra.xl.client.renderer.ZidRenderer2;
import net.drabetra.xl.client.renderer.ZiseRenderer;
import net.drabetra.xl.entity.entity1.WorldGrayShaderManager;

/**
 * Restricting the subscriber to Dist.CLIENT keeps this class and its renderer imports from being
 * loaded on a dedicated server.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class DrabeTraEntityRenderers {
	/**
	 * The .get() calls rely on entity types already being registered when this event fires.
	 * GOLDEN_PARTICLE is drawn by its particles only, so it gets the no-op renderer.
	 */
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each of the ten types declared in DrabeTraEntities gets an entry here, so a type added
		// there has no renderer until a matching line is added.
		event.registerEntityRenderer(DrabeTraEntities.XXILIAN.get(), XxilianRenderer::new);
		event.registerEntityRenderer(DrabeTraEntities.ZID.get(), ZidRenderer::new);
		event.registerEntityRenderer(DrabeTraEntities.ZISE.get(), ZiseRenderer::new);
		event.registerEntityRenderer(DrabeTraEntities.PICKUP_MODEL.get(), PickupModelEntityRenderer::new);
		event.registerEntityRenderer(DrabeTraEntities.ZID_2.get(), ZidRenderer2::new);
		event.registerEntityRenderer(DrabeTraEntities.MF2.get(), Mf2Renderer::new);
		event.registerEntityRenderer(DrabeTraEntities.CWGJ.get(), CwgjRenderer::new);
		event.registerEntityRenderer(DrabeTraEntities.XXILIAN_3.get(), XxilianEntity3Renderer::new);
		event.registerEntityRenderer(DrabeTraEntities.XXILIAN_2.get(), XxilianEntity2Renderer::new);
		event.registerEntityRenderer(DrabeTraEntities.GOLDEN_PARTICLE.get(), NoopRenderer::new);
	}

	// 客户端设置：注册世界灰度着色器的客户端tick监听
	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		// Hands all client setup work to WorldGrayShaderManager, whose state the two packet
		// handlers later drive through its static methods.
		WorldGrayShaderManager.onClientSetup();
	}
}
