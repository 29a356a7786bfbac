// Stand-in for Minecraft's FloatTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
	private final float value;

	FloatTag(float value) {
		this.value = value;
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 5;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeFloat(value);
	}
}
