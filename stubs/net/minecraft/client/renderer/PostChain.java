// Stand-in for Minecraft's PostChain (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A loaded post-processing effect, known by the location of its definition. */
public class PostChain implements AutoCloseable {
	private final ResourceLocation location;
	private boolean closed;

	public PostChain(ResourceLocation location) {
		this.location = location;
	}

	@Override
	public void close() {
		closed = true;
	}
}
