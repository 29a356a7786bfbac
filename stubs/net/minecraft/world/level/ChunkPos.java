// Stand-in for Minecraft's ChunkPos (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column of blocks. */
public class ChunkPos {
	public final int f_45578_;
	public final int f_45579_;

	public ChunkPos(int x, int z) {
		this.f_45578_ = x;
		this.f_45579_ = z;
	}

	public ChunkPos(BlockPos pos) {
		this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
	}

	@Override
	public int hashCode() {
		return 31 * f_45578_ + f_45579_;
	}

	@Override
	public String toString() {
		return "[" + f_45578_ + ", " + f_45579_ + "]";
	}
}
