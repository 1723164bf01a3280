// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: a named render state bound to a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    /** entityTranslucent */
    public static RenderType m_110470_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    // host internal: GeckoLib's default entity render type
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + "[" + texture + "]"; }
}
