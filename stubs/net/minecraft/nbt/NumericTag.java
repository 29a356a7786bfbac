// Stand-in for Minecraft's NumericTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

/** A tag holding a number; CompoundTag reads any of them as int, double, ... like vanilla does. */
public abstract class NumericTag implements Tag {
	public abstract Number number();

	@Override
	public Tag m_6426_() {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.number().equals(number());
	}

	@Override
	public int hashCode() {
		return number().hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(number());
	}
}
