// Stand-in for Minecraft's Tesselator (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/** The one shared immediate-mode builder. */
public class Tesselator {
	private static final Tesselator INSTANCE = new Tesselator();
	private final BufferBuilder builder = new BufferBuilder();

	public static Tesselator m_85913_() {
		return INSTANCE;
	}

	public BufferBuilder m_85915_() {
		return builder;
	}
}
