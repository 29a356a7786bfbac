// Stand-in for Minecraft's IntTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
	private final int value;

	IntTag(int value) {
		this.value = value;
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 3;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeInt(value);
	}
}
