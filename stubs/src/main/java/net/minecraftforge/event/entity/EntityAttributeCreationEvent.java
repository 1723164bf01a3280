// Stand-in for Forge 47's net.minecraftforge.event.entity.EntityAttributeCreationEvent: mod-bus event giving types default attributes.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private int count;

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier map) {
        if (DefaultAttributes.has(type)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        DefaultAttributes.put(type, map);
        count++;
    }

    /** Host internal: number of types given attributes. */
    public int count() { return count; }
}
