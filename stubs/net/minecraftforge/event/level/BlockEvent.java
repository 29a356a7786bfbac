// Stand-in for Forge's BlockEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Event;

/** A block change about to happen; canceling the subclasses below stops it. */
public class BlockEvent extends Event {
	private final LevelAccessor level;
	private final BlockPos pos;

	protected BlockEvent(LevelAccessor level, BlockPos pos) {
		this.level = level;
		this.pos = pos;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	/** A player breaking the block. */
	public static class BreakEvent extends BlockEvent {
		public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
			super(level, pos);
		}
	}

	/** An entity placing a block; the snapshot holds what was there before. */
	public static class EntityPlaceEvent extends BlockEvent {
		private final Entity entity;
		private final BlockSnapshot blockSnapshot;

		public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
			super(blockSnapshot.getLevel(), blockSnapshot.getPos());
			this.entity = entity;
			this.blockSnapshot = blockSnapshot;
		}

		public Entity getEntity() {
			return entity;
		}

		public BlockSnapshot getBlockSnapshot() {
			return blockSnapshot;
		}
	}

	/** Flowing fluid about to place newState at pos, coming from liquidPos. */
	public static class FluidPlaceBlockEvent extends BlockEvent {
		public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
			super(level, pos);
		}
	}

	/** A nether portal about to light at pos. */
	public static class PortalSpawnEvent extends BlockEvent {
		public PortalSpawnEvent(LevelAccessor level, BlockPos pos, BlockState state) {
			super(level, pos);
		}
	}
}
