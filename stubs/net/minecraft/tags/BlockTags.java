// Stand-in for Minecraft's BlockTags (not served here): plain replacement written from this mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * The block tags the mod tests. f_13103_ is the doors tag (the mod checks doors with it); the
 * other vanilla ids are not known here, so those tags are named after their fields.
 */
public class BlockTags {
	public static final TagKey<Block> f_13029_ = create("f_13029_");
	public static final TagKey<Block> f_13047_ = create("f_13047_");
	public static final TagKey<Block> f_13061_ = create("f_13061_");
	public static final TagKey<Block> f_13062_ = create("f_13062_");
	public static final TagKey<Block> f_13103_ = create("doors");
	public static final TagKey<Block> f_144266_ = create("f_144266_");
	public static final TagKey<Block> f_144267_ = create("f_144267_");
	public static final TagKey<Block> f_144274_ = create("f_144274_");
	public static final TagKey<Block> f_144279_ = create("f_144279_");
	public static final TagKey<Block> f_215820_ = create("f_215820_");
	public static final TagKey<Block> f_215835_ = create("f_215835_");

	private static TagKey<Block> create(String name) {
		return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
	}
}
