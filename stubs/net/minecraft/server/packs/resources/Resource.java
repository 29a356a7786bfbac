// Stand-in for Minecraft's Resource (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file of a resource or data pack, opened afresh on each m_215507_. */
public class Resource {
	private final Opener opener;

	public Resource(Opener opener) {
		this.opener = opener;
	}

	public InputStream m_215507_() throws IOException {
		return opener.open();
	}

	@FunctionalInterface
	public interface Opener {
		InputStream open() throws IOException;
	}
}
