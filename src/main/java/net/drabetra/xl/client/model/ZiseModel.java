/*
 * Returns fixed GeckoLib locations for ZiseEntity under DrabeTra.MODID: the zise geometry and
 * animation with the skin.png texture that XxilianModel2 and ZidModel also use. The entity
 * argument never changes the result.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.DrabeTra;
import net.drabetra.xl.entity.ZiseEntity;

import software.bernie.geckolib.model.GeoModel;

public class ZiseModel extends GeoModel<ZiseEntity> {
    
    @Override
    public ResourceLocation getModelResource(ZiseEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "geo/zise.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ZiseEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "textures/entities/skin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ZiseEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "animations/zise.animation.json");
    }
}
