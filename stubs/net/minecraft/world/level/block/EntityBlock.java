// Stand-in for Minecraft's EntityBlock (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps a block entity; the level makes one through m_142194_ when the block is placed. */
public interface EntityBlock {
	BlockEntity m_142194_(BlockPos pos, BlockState state);
}
