// Stand-in for Minecraft's SavedData (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** World data kept in one file under the world's data folder; written when marked dirty. */
public abstract class SavedData {
	private boolean dirty;

	public abstract CompoundTag m_7176_(CompoundTag tag);

	public void m_77762_() {
		this.dirty = true;
	}

	/** Writes {"data": ...} gzipped, as the game stores its saved data. */
	public void m_77757_(File file) {
		if (!dirty)
			return;
		CompoundTag root = new CompoundTag();
		root.m_128365_("data", m_7176_(new CompoundTag()));
		try {
			file.getParentFile().mkdirs();
			NbtIo.m_128944_(root, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.dirty = false;
	}
}
