package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.entity.Mf2Entity;

import software.bernie.geckolib.model.GeoModel;

/**
 * MF2实体的模型类，负责加载模型、纹理和动画资源
 * 继承GeoModel以支持GeckoLib渲染系统
 */
public class Mf2Model extends GeoModel<Mf2Entity> {
    
    /**
     * 获取模型资源位置
     * 
     * @param animatable 动画实体对象
     * @return 模型文件的资源定位符
     */
    @Override
    public ResourceLocation getModelResource(Mf2Entity animatable) {
        // The paths ignore the passed entity, so every Mf2Entity shares one model, texture and
        // animation. The namespace is the literal "xl", which must keep matching DrabeTra.MODID.
        return new ResourceLocation("xl", "geo/mf2.geo.json");
    }

    /**
     * 获取纹理资源位置
     * 
     * @param animatable 动画实体对象
     * @return 纹理文件的资源定位符
     */
    @Override
    public ResourceLocation getTextureResource(Mf2Entity animatable) {
        return new ResourceLocation("xl", "textures/entities/mf2.png");
    }

    /**
     * 获取动画资源位置
     * 
     * @param animatable 动画实体对象
     * @return 动画文件的资源定位符
     */
    @Override
    public ResourceLocation getAnimationResource(Mf2Entity animatable) {
        return new ResourceLocation("xl", "animations/mf2.animation.json");
    }
}
