package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.entity.PickupModelEntity;

import software.bernie.geckolib.model.GeoModel;

/**
 * 拾取模型实体的自定义模型类
 * 
 * <p>负责加载和管理拾取模型实体的模型、纹理和动画资源</p>
 */
public class PickupModelEntityModel extends GeoModel<PickupModelEntity> {
    
    /**
     * 获取模型资源位置
     * 
     * @param animatable 动画实体对象
     * @return 模型文件的ResourceLocation
     */
    @Override
    public ResourceLocation getModelResource(PickupModelEntity animatable) {
        // The paths ignore the entity and use the literal "xl" namespace, which must keep matching
        // DrabeTra.MODID.
        return new ResourceLocation("xl", "geo/pickup.geo.json");
    }

    /**
     * 获取纹理资源位置
     * 
     * @param animatable 动画实体对象
     * @return 纹理文件的ResourceLocation
     */
    @Override
    public ResourceLocation getTextureResource(PickupModelEntity animatable) {
        // The texture is skin1.png, not named after pickup. Renaming the pickup assets leaves this
        // path unchanged.
        return new ResourceLocation("xl", "textures/entities/skin1.png");
    }

    /**
     * 获取动画资源位置
     * 
     * @param animatable 动画实体对象
     * @return 动画文件的ResourceLocation
     */
    @Override
    public ResourceLocation getAnimationResource(PickupModelEntity animatable) {
        return new ResourceLocation("xl", "animations/pickup.animation.json");
    }
}
