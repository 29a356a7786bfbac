// Stand-in for Minecraft's DefaultVertexFormat (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
	/** Position only. */
	public static final VertexFormat f_85814_ = new VertexFormat("position");
	/** Position and colour. */
	public static final VertexFormat f_85815_ = new VertexFormat("position_color");

	private DefaultVertexFormat() {
	}
}
