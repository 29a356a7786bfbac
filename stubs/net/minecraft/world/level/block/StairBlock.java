// Stand-in for Minecraft's StairBlock (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;

public class StairBlock extends Block {
	public static final Property<Direction> f_56841_ = HorizontalDirectionalBlock.f_54117_;

	public StairBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected List<Property<?>> stateProperties() {
		return List.of(f_56841_);
	}
}
