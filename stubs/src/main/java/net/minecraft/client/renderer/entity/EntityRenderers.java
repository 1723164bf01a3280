// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderers: the renderer provider registry.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        host.Log.log("renderer registered for %s", type);
    }

    /** The registered provider; vanilla types have vanilla renderers, here the no-op one; else null. */
    public static EntityRendererProvider<?> get(EntityType<?> type) {
        EntityRendererProvider<?> p = PROVIDERS.get(type);
        if (p == null && type.toString().startsWith("minecraft:")) return NoopRenderer::new;
        return p;
    }
}
