package net.drabetra.xl.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class DrabeTraTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "xl");
	/**
	 * The icon and the contents both read the spawn egg, so the tab must only be opened after items
	 * are registered.
	 */
	public static final RegistryObject<CreativeModeTab> XL_TAB = REGISTRY.register("xl_tab",
			() -> CreativeModeTab.m_257815_().m_257941_(Component.m_237113_("xl"))
					.m_257737_(() -> new ItemStack(DrabeTraItems.XXILIAN_SPAWN_EGG.get()))
					.m_257501_((parameters, output) -> output.m_246326_(DrabeTraItems.XXILIAN_SPAWN_EGG.get())).m_257652_());
}
