// Stand-in for Minecraft's ShortTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
	private final short value;

	ShortTag(short value) {
		this.value = value;
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 2;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeShort(value);
	}
}
