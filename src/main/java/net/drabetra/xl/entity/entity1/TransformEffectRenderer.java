/*
 * Draws a textured overlay over the whole window after the GUI renders, but only while
 * setRenderOverlay has switched it on. setRenderOverlay writes two static fields that the GUI
 * handler reads every frame: an on/off flag and an alpha of 150 or 0. The handler sets the shader
 * color, texture and blending, draws the overlay across the window, then restores color and
 * blending.
 */
package net.drabetra.xl.entity.entity1;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 转换动画效果渲染器
 * 使用自定义UI渲染器来显示灰色覆盖效果
 */
@Mod.EventBusSubscriber(modid = "xl", value = Dist.CLIENT)
public class TransformEffectRenderer {

    private static final ResourceLocation GRAY_OVERLAY = new ResourceLocation("xl", "textures/ui/transform_overlay.png");
    private static boolean shouldRenderOverlay = false;
    private static int overlayAlpha = 0;
    private static final int MAX_ALPHA = 150; // 最大透明度

    /**
     * 设置是否显示灰色覆盖层
     */
    public static void setRenderOverlay(boolean render) {
        shouldRenderOverlay = render;
        // Alpha follows the flag directly, 150 when on and 0 when off, so switching has no fade.
        overlayAlpha = render ? MAX_ALPHA : 0;
    }



    /**
     * 渲染覆盖层
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiEvent.Post event) {
        if (!shouldRenderOverlay) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();

        // 获取PoseStack
        PoseStack poseStack = guiGraphics.m_280168_();

        // 设置着色器和渲染状态
        RenderSystem.setShader(GameRenderer::m_172817_);
        // The shader color's alpha scales the texture's alpha: 150 / 255 ≈ 0.59, so the overlay
        // appears at about 59% of its own opacity.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, overlayAlpha / 255.0f);

        // 绑定纹理
        RenderSystem.setShaderTexture(0, GRAY_OVERLAY);

        // 启用混合
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 渲染覆盖层
        poseStack.m_85836_();
        // Passing the window size as both draw size and texture size stretches the whole texture
        // once over the window; on an 854×480 window the UV span is 854/854 = 1 on each axis.
        guiGraphics.m_280163_(GRAY_OVERLAY,
                0, 0,                    // 目标位置
                0.0f, 0.0f,              // 纹理起始位置
                width, height,           // 目标尺寸
                width, height);          // 纹理尺寸
        poseStack.m_85849_();

        // 重置着色器颜色
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Turned off again, together with the color reset just above, so later draws in the same
        // frame do not inherit this blending or the 0.59 alpha.
        RenderSystem.disableBlend();
    }
}
