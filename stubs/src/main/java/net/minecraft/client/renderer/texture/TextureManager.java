// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: textures looked up on the classpath.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    // host internal: whether assets/<ns>/<path> is on the classpath
    public static boolean exists(ResourceLocation id) {
        return new ResourceManager().exists(id);
    }
}
