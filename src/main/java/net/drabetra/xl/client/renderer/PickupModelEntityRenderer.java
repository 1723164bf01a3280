/*
 * Renders PickupModelEntity with GeckoLib's stock entity renderer and PickupModelEntityModel,
 * which returns the pickup geometry and animation with skin1.png; no rendering behaviour is
 * overridden, and f_114477_ keeps its inherited value.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.PickupModelEntityModel;
import net.drabetra.xl.entity.PickupModelEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * 拾取模型实体的渲染器类
 * 
 * <p>负责渲染PickupModelEntity实体，使用GeoEntityRenderer处理GeckoLib模型的渲染</p>
 */
public class PickupModelEntityRenderer extends GeoEntityRenderer<PickupModelEntity> {

    /**
     * 构造函数，初始化渲染器实例
     * 
     * @param renderer 渲染器提供者上下文
     */
    public PickupModelEntityRenderer(EntityRendererProvider.Context renderer) {
        super(renderer, new PickupModelEntityModel());
    }
}
