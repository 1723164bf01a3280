/*
 * Renders XxilianEntity2 with GeckoLib and changes how it draws while isTransforming is true. In
 * that state m_7392_ turns on blending around the inherited render, getRenderType swaps to the
 * type from RenderType.m_110470_ for the texture, and renderRecursively and getRenderColor both
 * use TRANSFORMING_ALPHA, so one constant controls transparency for every bone. Outside that state
 * the default render type is used and the colour is opaque white. The constructor sets f_114477_
 * to 0.8F.
 */
package net.drabetra.xl.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.drabetra.xl.client.model.XxilianModel2;
import net.drabetra.xl.entity.entity1.XxilianEntity2;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class XxilianEntity2Renderer extends GeoEntityRenderer<XxilianEntity2> {
    private static final float TRANSFORMING_ALPHA = 1.0F; // 完全不透明，不闪烁
    
    public XxilianEntity2Renderer(EntityRendererProvider.Context renderer) {
        super(renderer, new XxilianModel2());
        this.f_114477_ = 0.8F; // 显示阴影
    }
    
    @Override
    public void renderRecursively(PoseStack poseStack, XxilianEntity2 animatable, 
                                  GeoBone bone, RenderType renderType, 
                                  MultiBufferSource bufferSource, 
                                  VertexConsumer buffer, 
                                  boolean isReRender, 
                                  float partialTick, int packedLight, int packedOverlay, 
                                  float red, float green, float blue, float alpha) {
        // 在激活转换阶段强制完全不透明
        if (animatable != null && animatable.isTransforming()) {
            // Replaces whatever alpha the caller passed for this bone; child bones come back
            // through this override and are forced the same way, while the null check keeps a call
            // with no animatable on the caller's alpha.
            alpha = TRANSFORMING_ALPHA;
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, 
                              bufferSource, buffer, isReRender, partialTick, 
                              packedLight, packedOverlay, red, green, blue, alpha);
    }
    
    @Override
    public RenderType getRenderType(XxilianEntity2 animatable, 
                                    ResourceLocation texture, 
                                    @Nullable MultiBufferSource bufferSource, 
                                    float partialTick) {
        // 如果处于激活转换阶段，使用单独的 RenderType
        if (animatable.isTransforming()) {
            // Chosen per frame from the same flag as the blend setup in m_7392_, so the render
            // type and blend state switch together when transforming starts or stops.
            return RenderType.m_110470_(texture);
        }
        // 否则使用默认的 RenderType
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }
    
    @Override
    public Color getRenderColor(XxilianEntity2 animatable, float partialTick, int packedLight) {
        // 激活转换阶段与其他阶段均为白色且完全不透明
        if (animatable.isTransforming()) {
            // Both branches give opaque white while TRANSFORMING_ALPHA is 1.0F. Lowering it fades only
            // the transforming state.
            return Color.ofRGBA(1.0F, 1.0F, 1.0F, TRANSFORMING_ALPHA);
        }
        return Color.ofRGBA(1.0F, 1.0F, 1.0F, 1.0F);
    }
    
    @Override
    public void m_7392_(XxilianEntity2 entity, float entityYaw, float partialTick, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 在激活转换阶段启用混合模式
        if (entity.isTransforming()) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Rechecks the flag after super returns; disableBlend pairs with the enable above only
        // while isTransforming gives the same answer both times.
        if (entity.isTransforming()) {
            RenderSystem.disableBlend();
        }
    }
}
