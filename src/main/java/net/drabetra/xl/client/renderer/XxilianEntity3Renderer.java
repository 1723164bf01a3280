/*
 * Renders XxilianEntity3 through GeckoLib's stock entity renderer, with XxilianEntity3Model giving
 * the baiye asset locations; nothing is overridden and f_114477_ keeps its inherited value.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.XxilianEntity3Model;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class XxilianEntity3Renderer extends GeoEntityRenderer<XxilianEntity3> {
    public XxilianEntity3Renderer(EntityRendererProvider.Context renderer) {
        super(renderer, new XxilianEntity3Model());
    }
}
