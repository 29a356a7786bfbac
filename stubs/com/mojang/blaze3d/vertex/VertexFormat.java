// Stand-in for Minecraft's VertexFormat (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

/** A named vertex layout; nothing is laid out here since nothing is drawn. */
public class VertexFormat {
	private final String name;

	VertexFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Mode {
		TRIANGLE_FAN,
		QUADS
	}
}
