// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries: the game registries, prefilled with vanilla entries.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    /** Every registry in registry-event order (entity types before items). */
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>();
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = new HashMap<>();

    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("minecraft:sound_event");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("minecraft:mob_effect");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("minecraft:entity_type");
    /**
     * Starts empty, unlike Forge's item registry, which already holds every vanilla item when mods
     * register.
     */
    public static final IForgeRegistry<Item> ITEMS = make("minecraft:item");

    /** Vanilla sound ids the SoundEvents stand-in has no constant for. */
    private static final String[] MORE_SOUNDS = {"entity.ender_dragon.growl", "entity.player.levelup", "entity.wither.death",
            "item.shield.block", "entity.wither.spawn", "entity.ender_dragon.hurt", "entity.ender_dragon.death"};

    static {
        // This creative tab registry starts empty, whereas the vanilla one already holds the
        // vanilla tabs.
        BY_KEY.put(Registries.CREATIVE_MODE_TAB, make("minecraft:creative_mode_tab"));
        for (SoundEvent s : constants(SoundEvents.class, SoundEvent.class))
            if (!SOUND_EVENTS.containsKey(s.getLocation())) SOUND_EVENTS.register(s.getLocation(), s);
        for (String id : MORE_SOUNDS) {
            ResourceLocation key = new ResourceLocation(id);
            if (!SOUND_EVENTS.containsKey(key)) SOUND_EVENTS.register(key, new SoundEvent(key));
        }
        for (MobEffect e : constants(MobEffects.class, MobEffect.class)) MOB_EFFECTS.register(e.getId(), e);
        EntityType.vanillaTypes().forEach((path, type) -> ENTITY_TYPES.register(new ResourceLocation("minecraft", path), type));
    }

    private static <V> IForgeRegistry<V> make(String name) {
        IForgeRegistry<V> r = new IForgeRegistry<>(name);
        ALL.add(r);
        return r;
    }

    private static <V> List<V> constants(Class<?> holder, Class<V> type) {
        List<V> out = new ArrayList<>();
        for (Field f : holder.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !type.isAssignableFrom(f.getType())) continue;
            try {
                V v = type.cast(f.get(null));
                if (v != null && !out.contains(v)) out.add(v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** Host internal: the registry behind a vanilla registry key (made on first use). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> IForgeRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        // Any key other than the creative tab key gets a new empty registry here, whereas Forge
        // returns the existing registry for that key.
        return (IForgeRegistry<T>) BY_KEY.computeIfAbsent(key, k -> make(k.toString()));
    }

    /** Host internal: all registries, in the order the loader fires their registry events. */
    public static synchronized List<IForgeRegistry<?>> all() { return new ArrayList<>(ALL); }
}
