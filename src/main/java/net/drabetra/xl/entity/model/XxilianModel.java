/*
 * Tells GeckoLib where to find the animation, geometry and texture for an XxilianEntity, all under
 * the "xl" namespace; only the texture changes from one entity to another.
 */
package net.drabetra.xl.entity.model;

import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.entity.XxilianEntity;

import software.bernie.geckolib.model.GeoModel;

public class XxilianModel extends GeoModel<XxilianEntity> {

	@Override
	public ResourceLocation getAnimationResource(XxilianEntity entity) {
		return new ResourceLocation("xl", "animations/xilian.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(XxilianEntity entity) {
		return new ResourceLocation("xl", "geo/xilian.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(XxilianEntity entity) {
		// Asked for each entity, so a getTexture() of "red" resolves to
		// xl:textures/entities/red.png; the returned string must name a .png in that folder.
		return new ResourceLocation("xl", "textures/entities/" + entity.getTexture() + ".png");
	}
}
