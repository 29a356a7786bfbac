// Stand-in for Minecraft's BufferBuilder (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.MultiBufferSource;

/** Counts the vertices of one batch between begin (m_166779_) and end (m_231175_); their data is dropped. */
public class BufferBuilder extends MultiBufferSource.DroppingConsumer {
	private VertexFormat.Mode mode;
	private VertexFormat format;
	private int vertices;

	public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
		if (this.mode != null)
			throw new IllegalStateException("already building");
		this.mode = mode;
		this.format = format;
		this.vertices = 0;
	}

	public RenderedBuffer m_231175_() {
		if (mode == null)
			throw new IllegalStateException("not building");
		RenderedBuffer done = new RenderedBuffer(mode, format, vertices);
		mode = null;
		format = null;
		return done;
	}

	@Override
	public void m_5752_() {
		if (mode == null)
			throw new IllegalStateException("not building");
		vertices++;
	}

	/** A finished batch: its mode, format and vertex count. */
	public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
	}
}
