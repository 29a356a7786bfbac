// Stand-in for Minecraft's block-state Property (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** A named block-state property with its allowed values, written as lowercase names in NBT. */
public class Property<T extends Comparable<T>> {
	private final String name;
	private final List<T> values;

	public Property(String name, List<T> values) {
		this.name = name;
		this.values = List.copyOf(values);
	}

	public String m_61708_() {
		return name;
	}

	public List<T> m_6908_() {
		return values;
	}

	public String m_6940_(T value) {
		return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value.toString();
	}

	public Optional<T> m_6215_(String valueName) {
		for (T value : values)
			if (m_6940_(value).equals(valueName))
				return Optional.of(value);
		return Optional.empty();
	}

	@Override
	public String toString() {
		return name;
	}
}
