// Stand-in for Minecraft's VertexBuffer (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** A stored batch that can be drawn again; binding and drawing are accepted and dropped. */
public class VertexBuffer implements AutoCloseable {
	private BufferBuilder.RenderedBuffer uploaded;
	private boolean closed;

	public VertexBuffer(Usage usage) {
	}

	public void m_85921_() {
		if (closed)
			throw new IllegalStateException("vertex buffer is closed");
	}

	public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
		m_85921_();
		uploaded = buffer;
	}

	public void m_253207_(Matrix4f pose, Matrix4f projection, ShaderInstance shader) {
		m_85921_();
	}

	public static void m_85931_() {
	}

	@Override
	public void close() {
		closed = true;
		uploaded = null;
	}

	public enum Usage {
		STATIC
	}
}
