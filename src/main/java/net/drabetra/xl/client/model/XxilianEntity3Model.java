/*
 * Points GeckoLib at the baiye geometry, texture and animation for XxilianEntity3. The locations
 * are fixed paths built from DrabeTra.MODID, so every instance shares them and renaming MODID
 * moves where the assets are looked up.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.DrabeTra;
import net.drabetra.xl.entity.entity1.entity2.XxilianEntity3;

import software.bernie.geckolib.model.GeoModel;

public class XxilianEntity3Model extends GeoModel<XxilianEntity3> {
    
    @Override
    public ResourceLocation getModelResource(XxilianEntity3 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "geo/baiye.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(XxilianEntity3 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "textures/entities/baiye.png");
    }

    @Override
    public ResourceLocation getAnimationResource(XxilianEntity3 animatable) {
        return new ResourceLocation(DrabeTra.MODID, "animations/baiye.animation.json");
    }
}
