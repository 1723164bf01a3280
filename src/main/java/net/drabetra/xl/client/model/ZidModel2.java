/*
 * Maps ZidEntity2 to the geometry, texture and animation files named 2 under DrabeTra.MODID. Each
 * method returns a fixed location whatever entity is passed, so the model cannot vary per
 * instance.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.DrabeTra;
import net.drabetra.xl.entity.ZidEntity2;

import software.bernie.geckolib.model.GeoModel;

public class ZidModel2 extends GeoModel<ZidEntity2> {
    @Override
    public ResourceLocation getModelResource(ZidEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "geo/2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ZidEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "textures/entities/2.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ZidEntity2 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "animations/2.animation.json");
    }
}
