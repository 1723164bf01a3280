/*
 * Renders ZidEntity through GeckoLib with ZidModel, changing only f_114477_, which the constructor
 * sets to 0.2F; ZidRenderer2 uses the same value.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.ZidModel;
import net.drabetra.xl.entity.ZidEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ZidRenderer extends GeoEntityRenderer<ZidEntity> {
    
    public ZidRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ZidModel());
        // 设置阴影大小
        this.f_114477_ = 0.2F;
    }
    
}
