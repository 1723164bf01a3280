/*
 * Holds the mod's item registry under "xl", which currently has one spawn egg for the XXILIAN
 * entity type.
 */
package net.drabetra.xl.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DrabeTraItems {
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "xl");
	/**
	 * Receives the RegistryObject rather than XXILIAN.get(), so the egg can be constructed before
	 * the entity type has resolved; both colour arguments are -1.
	 */
	public static final RegistryObject<Item> XXILIAN_SPAWN_EGG = REGISTRY.register("xxilian_spawn_egg",
			() -> new ForgeSpawnEggItem(DrabeTraEntities.XXILIAN, -1, -1, new Item.Properties()));
}
