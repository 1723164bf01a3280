// Stand-in for Forge 47's net.minecraftforge.client.event.EntityRenderersEvent: client mod-bus renderer registration.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private int count;

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderers.register((EntityType) type, (EntityRendererProvider) provider);
            count++;
        }

        /** Host internal: number of renderers registered. */
        public int count() { return count; }
    }
}
