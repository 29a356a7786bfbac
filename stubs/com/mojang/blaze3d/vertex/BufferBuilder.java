// Stand-in for Minecraft's BufferBuilder (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/** Counts the vertices of one batch between begin (m_166779_) and end (m_231175_); their data is dropped. */
public class BufferBuilder implements VertexConsumer {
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
	public VertexConsumer m_5483_(double x, double y, double z) {
		return this;
	}

	@Override
	public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
		return this;
	}

	@Override
	public VertexConsumer m_7421_(float u, float v) {
		return this;
	}

	@Override
	public VertexConsumer m_86008_(int packedOverlay) {
		return this;
	}

	@Override
	public VertexConsumer m_85969_(int packedLight) {
		return this;
	}

	@Override
	public VertexConsumer m_5601_(float x, float y, float z) {
		return this;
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
