// Stand-in for Minecraft's RenderBuffers (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

/** The frame's shared buffer sources. */
public class RenderBuffers {
	private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
	private final OutlineBufferSource outlineBufferSource = new OutlineBufferSource();

	public MultiBufferSource.BufferSource m_110104_() {
		return bufferSource;
	}

	public OutlineBufferSource m_110109_() {
		return outlineBufferSource;
	}
}
