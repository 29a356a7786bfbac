// Stand-in for Minecraft's LevelChunk (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A view of one 16x16 column of a level; the blocks stay in the level. */
public class LevelChunk {
	private final Level level;
	private final ChunkPos pos;

	public LevelChunk(Level level, ChunkPos pos) {
		this.level = level;
		this.pos = pos;
	}

	public ChunkPos m_7697_() {
		return pos;
	}
}
