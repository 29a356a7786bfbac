// Stand-in for Minecraft's BufferUploader (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
	private BufferUploader() {
	}

	/** Draws a finished batch with the current shader: accepted and dropped. */
	public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
	}
}
