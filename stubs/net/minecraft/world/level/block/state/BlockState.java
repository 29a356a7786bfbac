// Stand-in for Minecraft's BlockState (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value per property. Each combination exists once, so == compares states. */
public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;
	private final int id;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values, int id) {
		this.block = block;
		this.values = Collections.unmodifiableMap(values);
		this.id = id;
	}

	public int id() {
		return id;
	}

	public Block m_60734_() {
		return block;
	}

	public boolean m_60713_(Block other) {
		return block == other;
	}

	public boolean m_204336_(TagKey<Block> tag) {
		return block.isIn(tag);
	}

	public boolean m_60795_() {
		return block.isAir();
	}

	public Map<Property<?>, Comparable<?>> m_61148_() {
		return values;
	}

	public boolean m_61138_(Property<?> property) {
		return values.containsKey(property);
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T m_61143_(Property<T> property) {
		if (!values.containsKey(property))
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
		return (T) values.get(property);
	}

	public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
		if (!values.containsKey(property))
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
		if (!property.m_6908_().contains(value))
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
		Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
		changed.put(property, value);
		return block.stateFor(changed);
	}

	/** Hardness; negative means unbreakable. */
	public float m_60800_(BlockGetter level, BlockPos pos) {
		return block.destroyTime();
	}

	/** A full cube for solid blocks, empty for air, fluids, fire and light. */
	public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
		// This shape is only ever a full cube or empty, whatever the position. Vanilla gives each
		// block state its own collision shape, so stairs, slabs and other partial blocks have
		// their real outline there.
		return block.hasCollision() ? Shapes.m_83144_() : Shapes.m_83040_();
	}

	public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
	}

	@Override
	public String toString() {
		if (values.isEmpty())
			return block.toString();
		return block + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + valueName(e.getKey(), e.getValue()))
				.collect(Collectors.joining(",", "[", "]"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.m_6940_((T) value);
	}
}
