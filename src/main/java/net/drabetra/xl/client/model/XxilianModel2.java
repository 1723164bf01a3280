/*
 * Returns fixed GeckoLib asset locations for XxilianEntity2 under DrabeTra.MODID, independent of
 * the entity passed in. The xilian geometry and animation pair with textures/entities/skin.png,
 * the same texture path ZidModel and ZiseModel return, so editing that image changes all three.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.DrabeTra;
import net.drabetra.xl.entity.entity1.XxilianEntity2;

import software.bernie.geckolib.model.GeoModel;

public class XxilianModel2 extends GeoModel<XxilianEntity2> {
    
    @Override
    public ResourceLocation getModelResource(XxilianEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "geo/xilian.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(XxilianEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "textures/entities/skin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(XxilianEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "animations/xilian.animation.json");
    }
}
