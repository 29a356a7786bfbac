// Stand-in for Minecraft's BuiltInRegistries (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
	public static final Registry<Block> f_256975_ = new Registry<>(Registries.f_256747_);
}
