// Stand-in for Minecraft's ResourceManager (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Finds pack files by id; the data packs here are the class path's data/NAMESPACE/PATH files. */
public interface ResourceManager {
	Optional<Resource> m_213713_(ResourceLocation location);

	/** The server's data: data/NAMESPACE/PATH on the class path. */
	ResourceManager SERVER_DATA = location -> {
		String path = "data/" + location.m_135827_() + "/" + location.m_135815_();
		ClassLoader loader = ResourceManager.class.getClassLoader();
		if (loader.getResource(path) == null)
			return Optional.empty();
		return Optional.of(new Resource(() -> {
			InputStream stream = loader.getResourceAsStream(path);
			if (stream == null)
				throw new java.io.FileNotFoundException(path);
			return stream;
		}));
	};
}
