/*
 * Renders CwgjEntity through GeckoLib's default entity renderer, with CwgjModel supplying the
 * asset locations; each renderer built from a provider context gets its own new model instance.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.CwgjModel;
import net.drabetra.xl.entity.CwgjEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * CWGJ渲染器类，继承自GeoEntityRenderer
 * 负责CWGJ实体的渲染逻辑
 */
public class CwgjRenderer extends GeoEntityRenderer<CwgjEntity> {
    
    /**
     * 构造函数
     * 
     * @param renderManager 渲染器提供者上下文
     */
    public CwgjRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CwgjModel());
    }
}
