// Stand-in for Minecraft's LightBlock (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;

/** The invisible light source; LEVEL is its light level 0..15, 15 by default. */
public class LightBlock extends Block {
	public static final Property<Integer> f_153657_ = new Property<>("level", levels());

	public LightBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_153657_, 15));
	}

	@Override
	protected List<Property<?>> stateProperties() {
		return List.of(f_153657_);
	}

	private static List<Integer> levels() {
		List<Integer> levels = new ArrayList<>();
		for (int i = 0; i <= 15; i++)
			levels.add(i);
		return levels;
	}
}
