// Stand-in for Minecraft's DoubleTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
	private final double value;

	private DoubleTag(double value) {
		this.value = value;
	}

	// valueOf
	public static DoubleTag m_128500_(double value) {
		return new DoubleTag(value);
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 6;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeDouble(value);
	}
}
