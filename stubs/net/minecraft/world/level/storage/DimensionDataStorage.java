// Stand-in for Minecraft's DimensionDataStorage (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The saved data of one level, each kept in data/<name>.dat. */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final File dataFolder;

	public DimensionDataStorage(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	private File dataFile(String name) {
		return new File(dataFolder, name + ".dat");
	}

	/** The cached data, else the data read from its file, else a fresh one. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
		SavedData cached = cache.get(name);
		if (cached != null)
			return (T) cached;
		T data;
		File file = dataFile(name);
		if (file.exists()) {
			try {
				data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		} else {
			data = create.get();
		}
		cache.put(name, data);
		return data;
	}

	/** Writes every dirty entry to its file. */
	public void m_78151_() {
		for (Map.Entry<String, SavedData> entry : cache.entrySet())
			entry.getValue().m_77757_(dataFile(entry.getKey()));
	}
}
