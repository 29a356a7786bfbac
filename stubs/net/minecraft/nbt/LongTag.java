// Stand-in for Minecraft's LongTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
	private final long value;

	LongTag(long value) {
		this.value = value;
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 4;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeLong(value);
	}
}
