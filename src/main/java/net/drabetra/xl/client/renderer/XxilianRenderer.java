/*
 * Renders XxilianEntity through GeckoLib's GeoEntityRenderer with a new XxilianModel for each
 * renderer instance; this class only wires in the model and leaves drawing and animation to
 * GeckoLib.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.entity.XxilianEntity;
import net.drabetra.xl.entity.model.XxilianModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * XxilianEntity实体渲染器类
 *
 * <p>第一形态使用XxilianModel，贴图由实体的getTexture()决定</p>
 */
public class XxilianRenderer extends GeoEntityRenderer<XxilianEntity> {

    public XxilianRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new XxilianModel());
    }
}
