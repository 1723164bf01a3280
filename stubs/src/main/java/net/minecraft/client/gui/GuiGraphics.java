// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: records GUI blits with the current render state.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> blits = new ArrayList<>();

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        float[] c = RenderSystem.getShaderColor();
        blits.add(String.format(Locale.ROOT, "blit %s at %d,%d size %dx%d uv %.1f,%.1f tex %dx%d color %.2f,%.2f,%.2f,%.2f%s%s",
                tex, x, y, w, h, u, v, texW, texH, c[0], c[1], c[2], c[3],
                RenderSystem.isBlendEnabled() ? " blend" : "", TextureManager.exists(tex) ? "" : " (missing texture)"));
    }

    // host internal
    public List<String> blits() { return blits; }
}
