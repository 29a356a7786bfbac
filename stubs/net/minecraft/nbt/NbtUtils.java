// Stand-in for Minecraft's NbtUtils (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block states to and from {Name: "ns:id", Properties: {name: value}}. */
public class NbtUtils {
	// writeBlockState
	public static CompoundTag m_129202_(BlockState state) {
		CompoundTag tag = new CompoundTag();
		// An unregistered block gives a null key here, so toString throws; Minecraft's block
		// registry is a defaulted one and writes the air id instead.
		tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
		if (!state.m_61148_().isEmpty()) {
			CompoundTag properties = new CompoundTag();
			state.m_61148_().forEach((property, value) -> properties.m_128359_(property.m_61708_(), valueName(property, value)));
			tag.m_128365_("Properties", properties);
		}
		return tag;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.m_6940_((T) value);
	}

	// readBlockState: air for a missing or unknown name; unknown properties or values are skipped
	public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
		if (!tag.m_128425_("Name", 8))
			return Blocks.f_50016_.m_49966_();
		// Where m_135820_ gives null, the result is air; Minecraft instead parses the name with
		// the ResourceLocation constructor, which throws on a malformed name.
		ResourceLocation name = ResourceLocation.m_135820_(tag.m_128461_("Name"));
		Optional<Holder.Reference<Block>> block = name == null ? Optional.empty()
				: blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, name));
		if (block.isEmpty())
			return Blocks.f_50016_.m_49966_();
		BlockState state = block.get().m_203334_().m_49966_();
		if (tag.m_128425_("Properties", 10)) {
			CompoundTag properties = tag.m_128469_("Properties");
			for (Property<?> property : state.m_61148_().keySet()) {
				if (properties.m_128425_(property.m_61708_(), 8))
					state = withValue(state, property, properties.m_128461_(property.m_61708_()));
			}
		}
		return state;
	}

	private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
		Optional<T> value = property.m_6215_(valueName);
		return value.isPresent() ? state.m_61124_(property, value.get()) : state;
	}
}
