// Stand-in for Minecraft's ByteTag (not served here): plain replacement written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
	private final byte value;

	ByteTag(byte value) {
		this.value = value;
	}

	@Override
	public Number number() {
		return value;
	}

	@Override
	public byte m_7060_() {
		return 1;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeByte(value);
	}
}
