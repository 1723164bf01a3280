/*
 * Renders ZiseEntity with GeckoLib's stock entity renderer; ZiseModel provides the zise geometry
 * and animation with the shared skin.png texture, and neither a rendering step nor f_114477_ is
 * changed here.
 */
package net.drabetra.xl.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.ZiseModel;
import net.drabetra.xl.entity.ZiseEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * ZiseEntity实体渲染器类
 * 
 * <p>负责渲染ZiseEntity实体，继承自GeoEntityRenderer以支持GeckoLib模型渲染</p>
 */
public class ZiseRenderer extends GeoEntityRenderer<ZiseEntity> {
    
    /**
     * 构造函数，初始化渲染器
     * 
     * @param renderManager 渲染器提供者上下文
     */
    public ZiseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ZiseModel());
    }
}
