// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: owns the current post-processing chain.
package net.minecraft.client.renderer;

import com.google.gson.JsonParseException;
import java.io.IOException;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    /**
     * This is built once, when the class loads, with no GL program, whereas vanilla sets this
     * shader when it reloads its shaders.
     */
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private final Minecraft minecraft;
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() { return POSITION_TEX; }

    /** shutdownEffect */
    public void m_109086_() {
        if (postEffect == null) return;
        postEffect.close();
        host.Log.log("post effect shut down %s", postEffect.getName());
        postEffect = null;
    }

    /** loadEffect: replaces the current chain; a chain that fails to load leaves none (logged, not thrown) */
    public void m_109128_(ResourceLocation id) {
        if (postEffect != null) postEffect.close();
        postEffect = null;
        try {
            PostChain chain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), minecraft.m_91385_(), id);
            chain.m_110025_(minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_());
            postEffect = chain;
            host.Log.log("post effect loaded %s", id);
        } catch (IOException | JsonParseException e) {
            host.Log.log("post effect failed %s: %s", id, e.getMessage());
        }
    }

    // host internal
    public PostChain currentEffect() { return postEffect; }
}
