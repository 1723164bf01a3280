// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderers: the renderer provider registry.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        host.Log.log("renderer registered for %s", key(type));
    }

    /** The registered provider; vanilla types have vanilla renderers, here the no-op one; else null. */
    public static EntityRendererProvider<?> get(EntityType<?> type) {
        EntityRendererProvider<?> p = PROVIDERS.get(type);
        if (p == null && key(type).startsWith("minecraft:")) return NoopRenderer::new;
        return p;
    }

    // host internal: registry id of a type for log lines
    public static String key(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id != null ? id.toString() : String.valueOf(type);
    }
}
