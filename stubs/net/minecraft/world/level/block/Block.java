// Stand-in for Minecraft's Block (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A kind of block. Its states are made once per combination of property values and get a global
 * numeric id in creation order, which m_49956_ and m_49803_ translate.
 */
public class Block extends BlockBehaviour {
	private static final List<BlockState> STATES_BY_ID = new ArrayList<>();

	private final float destroyTime;
	private final boolean hasCollision;
	private final boolean isAir;
	/** Block tags this block is in; the stand-in Blocks list fills them. */
	final Set<TagKey<Block>> tags = new HashSet<>();
	private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
	private BlockState defaultState;

	public Block(BlockBehaviour.Properties properties) {
		this.destroyTime = properties.destroyTime;
		this.hasCollision = properties.hasCollision;
		this.isAir = properties.isAir;
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (Property<?> property : stateProperties())
			values.put(property, property.m_6908_().get(0));
		this.defaultState = stateFor(values);
	}

	/** The properties every state of this block has; none for a plain block. */
	protected List<Property<?>> stateProperties() {
		return List.of();
	}

	/** The one state object for these values, made on first use. */
	public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
		BlockState state = states.get(values);
		if (state == null) {
			Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
			synchronized (STATES_BY_ID) {
				state = new BlockState(this, copy, STATES_BY_ID.size());
				STATES_BY_ID.add(state);
			}
			states.put(copy, state);
		}
		return state;
	}

	public float destroyTime() {
		return destroyTime;
	}

	public boolean hasCollision() {
		return hasCollision;
	}

	public boolean isAir() {
		return isAir;
	}

	public boolean isIn(TagKey<Block> tag) {
		return tags.contains(tag);
	}

	public final BlockState m_49966_() {
		return defaultState;
	}

	protected final void m_49959_(BlockState state) {
		this.defaultState = state;
	}

	/** This block with its registry key. */
	public Holder.Reference<Block> m_204297_() {
		return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256747_, ForgeRegistries.BLOCKS.getKey(this)), this);
	}

	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	/** A player right-clicks the block; plain blocks do nothing. */
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	/** The state a player places at pos (vanilla's getStateForPlacement); null where it cannot go. */
	public BlockState stateForPlacement(Level level, BlockPos pos, Player player) {
		return m_49966_();
	}

	/** Once placed by a player (vanilla's setPlacedBy); plain blocks do nothing more. */
	public void setPlacedBy(Level level, BlockPos pos, BlockState state) {
	}

	public static int m_49956_(BlockState state) {
		return state == null ? 0 : state.id();
	}

	/** Unknown ids give air, as vanilla does. */
	public static BlockState m_49803_(int id) {
		synchronized (STATES_BY_ID) {
			if (id >= 0 && id < STATES_BY_ID.size())
				return STATES_BY_ID.get(id);
		}
		return Blocks.f_50016_.m_49966_();
	}

	@Override
	public String toString() {
		return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
	}
}
