// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRendererProvider: renderer factory taking a Context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final TextureManager textures;
        private final ResourceManager resources;

        /**
         * Holds only these two managers, whereas vanilla's Context also carries model and renderer
         * sources.
         */
        public Context(TextureManager textures, ResourceManager resources) { this.textures = textures; this.resources = resources; }

        public TextureManager getTextureManager() { return textures; }
        public ResourceManager getResourceManager() { return resources; }
    }
}
