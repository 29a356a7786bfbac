// Stand-in for Minecraft's HorizontalDirectionalBlock (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;

/** A block facing one of the four horizontal directions; FACING is shared by every facing block. */
public class HorizontalDirectionalBlock extends Block {
	public static final Property<Direction> f_54117_ = new Property<>("facing",
			List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

	public HorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected List<Property<?>> stateProperties() {
		return List.of(f_54117_);
	}
}
