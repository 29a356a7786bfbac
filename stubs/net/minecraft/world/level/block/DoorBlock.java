// Stand-in for Minecraft's DoorBlock (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/** A two-block door; using either half toggles OPEN on both. */
public class DoorBlock extends Block {
	public static final Property<Direction> f_52726_ = HorizontalDirectionalBlock.f_54117_;
	public static final Property<Boolean> f_52727_ = new Property<>("open", List.of(false, true));
	public static final Property<DoubleBlockHalf> f_52730_ = new Property<>("half", List.of(DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER));

	public DoorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected List<Property<?>> stateProperties() {
		return List.of(f_52726_, f_52727_, f_52730_);
	}

	/** The lower half, facing where the player looks; the block above must be free for the upper half. */
	@Override
	public BlockState stateForPlacement(Level level, BlockPos pos, Player player) {
		return BlockItem.replaceable(level, pos.m_7494_())
				? m_49966_().m_61124_(f_52726_, Direction.m_122364_(player.m_146908_())) : null;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state) {
		level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		boolean open = !state.m_61143_(f_52727_);
		// Flag 10: tell clients, no neighbour updates.
		level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
		BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
		BlockState otherState = level.m_8055_(other);
		if (otherState.m_60713_(this))
			level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
		return InteractionResult.m_19078_(level.m_5776_());
	}
}
