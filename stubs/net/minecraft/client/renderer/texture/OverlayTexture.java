// Stand-in for Minecraft's OverlayTexture (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
	/** Packed overlay coordinates (u 0, v 10): no hurt or flash tint. */
	public static final int f_118083_ = 10 << 16;

	private OverlayTexture() {
	}
}
