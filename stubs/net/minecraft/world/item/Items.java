// Stand-in for Minecraft's Items (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla items this mod or the start names, each registered under its vanilla id when the class loads. */
public class Items {
	public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
	public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
	public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

	static {
		register("chorus_fruit", new ChorusFruitItem(new Item.Properties()));
		// Each vanilla block here has its item under the block's id, but those without one (air has its own).
		Set<Block> itemless = Set.of(Blocks.f_50016_, Blocks.f_49991_, Blocks.f_50083_);
		ForgeRegistry.of(ForgeRegistries.Keys.BLOCKS).entries().forEach((id, block) -> {
			if (id.m_135827_().equals("minecraft") && !itemless.contains(block))
				register(id.m_135815_(), new BlockItem(block, new Item.Properties()));
		});
	}

	private static Item register(String id, Item item) {
		ForgeRegistry.of(ForgeRegistries.Keys.ITEMS).register(new ResourceLocation("minecraft", id), item);
		return item;
	}
}
