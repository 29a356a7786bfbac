// Stand-in for Minecraft's Blocks (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * The vanilla blocks this mod names, each registered under its vanilla id when the class loads,
 * with its vanilla hardness and whether it collides.
 */
public class Blocks {
	public static final Block f_50016_ = register("air", new Block(props(0.0F).air()));
	public static final Block f_50069_ = register("stone", new Block(props(1.5F)), BlockTags.f_13061_, BlockTags.f_144266_);
	public static final Block f_50752_ = register("bedrock", new Block(props(-1.0F)));
	public static final Block f_50375_ = register("barrier", new Block(props(-1.0F)));
	public static final Block f_152480_ = register("light", new LightBlock(props(-1.0F).noCollision()));
	public static final Block f_49991_ = register("lava", new Block(props(100.0F).noCollision()));
	public static final Block f_50083_ = register("fire", new Block(props(0.0F).noCollision()));
	public static final Block f_50450_ = register("magma_block", new Block(props(0.5F)));

	public static final Block f_49997_ = register("coal_ore", new Block(props(3.0F)));
	public static final Block f_152469_ = register("deepslate_coal_ore", new Block(props(4.5F)));
	public static final Block f_49996_ = register("iron_ore", new Block(props(3.0F)));
	/**
	 * dark_oak_slab is registered as a plain full block, with no slab type property or half-height
	 * shape, unlike Minecraft's slab block.
	 */
	public static final Block f_152468_ = register("deepslate_iron_ore", new Block(props(4.5F)));
	public static final Block f_152505_ = register("copper_ore", new Block(props(3.0F)));
	public static final Block f_152506_ = register("deepslate_copper_ore", new Block(props(4.5F)));
	public static final Block f_49995_ = register("gold_ore", new Block(props(3.0F)));
	public static final Block f_152467_ = register("deepslate_gold_ore", new Block(props(4.5F)));
	public static final Block f_50173_ = register("redstone_ore", new Block(props(3.0F)));
	public static final Block f_152473_ = register("deepslate_redstone_ore", new Block(props(4.5F)));
	public static final Block f_50264_ = register("emerald_ore", new Block(props(3.0F)));
	public static final Block f_152479_ = register("deepslate_emerald_ore", new Block(props(4.5F)));
	public static final Block f_50059_ = register("lapis_ore", new Block(props(3.0F)));
	public static final Block f_152472_ = register("deepslate_lapis_ore", new Block(props(4.5F)));
	public static final Block f_50089_ = register("diamond_ore", new Block(props(3.0F)));
	public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(props(4.5F)));
	public static final Block f_50331_ = register("nether_quartz_ore", new Block(props(3.0F)));
	public static final Block f_49998_ = register("nether_gold_ore", new Block(props(3.0F)));
	public static final Block f_50722_ = register("ancient_debris", new Block(props(30.0F)));

	public static final Block f_50741_ = register("spruce_planks", new Block(props(2.0F)));
	public static final Block f_50745_ = register("dark_oak_planks", new Block(props(2.0F)));
	public static final Block f_50403_ = register("dark_oak_slab", new Block(props(2.0F)));
	public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(props(2.0F)));
	public static final Block f_50488_ = register("dark_oak_door", new DoorBlock(props(3.0F)), BlockTags.f_13103_);
	public static final Block f_50078_ = register("bookshelf", new Block(props(1.5F)));
	public static final Block f_244299_ = register("chiseled_bookshelf", new HorizontalDirectionalBlock(props(1.5F)));
	public static final Block f_50624_ = register("lectern", new LecternBlock(props(2.5F)));

	static {
		// Named by its id only: the wall of Al Shamak's domain.
		register("black_concrete", new Block(props(1.8F)));
	}

	private static BlockBehaviour.Properties props(float hardness) {
		return BlockBehaviour.Properties.m_284310_().strength(hardness);
	}

	@SafeVarargs
	private static Block register(String id, Block block, TagKey<Block>... tags) {
		// A block is in only the tags passed here. In Minecraft, block tags come from data packs,
		// so a tag test that passes in the game can fail against this list.
		for (TagKey<Block> tag : tags)
			block.tags.add(tag);
		ForgeRegistry.of(ForgeRegistries.Keys.BLOCKS).register(new ResourceLocation("minecraft", id), block);
		return block;
	}
}
