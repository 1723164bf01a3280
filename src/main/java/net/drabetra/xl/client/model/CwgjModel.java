/*
 * Supplies GeckoLib with the geometry, texture and animation locations for CwgjEntity; every
 * method ignores the entity passed in and returns a fixed path under the literal "xl" namespace,
 * so all instances share one look.
 */
package net.drabetra.xl.client.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.entity.CwgjEntity;

import software.bernie.geckolib.model.GeoModel;

public class CwgjModel extends GeoModel<CwgjEntity> {
    
    @Override
    public ResourceLocation getModelResource(CwgjEntity pObject) {
        return new ResourceLocation("xl", "geo/cwgj.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CwgjEntity pObject) {
        return new ResourceLocation("xl", "textures/entities/cwgj.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CwgjEntity pObject) {
        return new ResourceLocation("xl", "animations/cwgj.animation.json");
    }
}
