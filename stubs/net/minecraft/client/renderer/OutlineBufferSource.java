// Stand-in for Minecraft's OutlineBufferSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Buffers drawn as entity outlines in the colour last set. */
public class OutlineBufferSource implements MultiBufferSource {
	private final MultiBufferSource.BufferSource outlines = new MultiBufferSource.BufferSource();
	private int color = 0xFFFFFFFF;

	@Override
	public VertexConsumer m_6299_(RenderType type) {
		return outlines.m_6299_(type);
	}

	public void m_109929_(int red, int green, int blue, int alpha) {
		color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
	}

	public void m_109928_() {
		outlines.m_109911_();
	}
}
