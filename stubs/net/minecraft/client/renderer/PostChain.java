// Stand-in for Minecraft's PostChain (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A loaded post-processing effect: the passes (program names) its definition at the location lists. */
public class PostChain implements AutoCloseable {
	private final ResourceLocation location;
	private final List<String> passes = new ArrayList<>();
	private boolean closed;

	/** Reads the definition from assets/NS/PATH; a missing one throws. */
	public PostChain(ResourceLocation location) throws IOException {
		this.location = location;
		String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
		InputStream stream = PostChain.class.getClassLoader().getResourceAsStream(path);
		if (stream == null)
			throw new IOException("missing " + path);
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			for (JsonElement pass : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("passes"))
				passes.add(pass.getAsJsonObject().get("name").getAsString());
		}
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public String toString() {
		return location + " (passes " + String.join(", ", passes) + ")";
	}
}
