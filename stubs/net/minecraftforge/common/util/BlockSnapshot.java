// Stand-in for Forge's BlockSnapshot (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** The block at a position as it was when the snapshot was taken (before a placement replaces it). */
public class BlockSnapshot {
	private final LevelAccessor level;
	private final BlockPos pos;
	private final BlockState replacedBlock;

	private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState replacedBlock) {
		this.level = level;
		this.pos = pos;
		this.replacedBlock = replacedBlock;
	}

	public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
		return new BlockSnapshot(level, pos, level.m_8055_(pos));
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	public BlockState getReplacedBlock() {
		return replacedBlock;
	}
}
