// Stand-in for Blaze3D's com.mojang.blaze3d.systems.RenderSystem: global render state, recorded (no GL).
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static boolean blend;
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final Map<Integer, ResourceLocation> textures = new HashMap<>();
    private static ShaderInstance shader;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * The body is empty here, so no blend function is set; RenderSystem sets source-alpha,
     * one-minus-source-alpha blending.
     */
    public static void defaultBlendFunc() {}
    public static void setShader(Supplier<ShaderInstance> s) { shader = s.get(); }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static void setShaderTexture(int unit, ResourceLocation tex) { textures.put(unit, tex); }

    // host internals: current state, read by GuiGraphics when it records a draw
    public static boolean isBlendEnabled() { return blend; }
    public static float[] getShaderColor() { return shaderColor.clone(); }
}
