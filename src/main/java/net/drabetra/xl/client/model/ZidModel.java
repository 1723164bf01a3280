/*
 * Gives GeckoLib the bow geometry and animation for ZidEntity together with the shared skin.png
 * texture, all under DrabeTra.MODID; the argument is ignored, so every ZidEntity renders from the
 * same three files.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.DrabeTra;
import net.drabetra.xl.entity.ZidEntity;

import software.bernie.geckolib.model.GeoModel;

public class ZidModel extends GeoModel<ZidEntity> {
    @Override
    public ResourceLocation getModelResource(ZidEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "geo/bow.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ZidEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "textures/entities/skin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ZidEntity animatable) {
        return new ResourceLocation(DrabeTra.MODID, "animations/bow.animation.json");
    }
}
