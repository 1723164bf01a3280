/*
 * Renders ZidEntity2 through GeckoLib with ZidModel2; like ZidRenderer it changes only f_114477_,
 * set to 0.2F, and otherwise relies entirely on the inherited renderer.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.ZidModel2;
import net.drabetra.xl.entity.ZidEntity2;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ZidRenderer2 extends GeoEntityRenderer<ZidEntity2> {
    
    public ZidRenderer2(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ZidModel2());
        // 设置阴影大小
        this.f_114477_ = 0.2F;
    }
}
