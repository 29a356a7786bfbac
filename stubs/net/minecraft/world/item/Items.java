// Stand-in for Minecraft's Items (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla items this mod names, each registered under its vanilla id when the class loads. */
public class Items {
	public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
	public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
	public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

	private static Item register(String id, Item item) {
		ForgeRegistry.of(ForgeRegistries.Keys.ITEMS).register(new ResourceLocation("minecraft", id), item);
		return item;
	}
}
