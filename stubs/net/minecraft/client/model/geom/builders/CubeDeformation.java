// Stand-in for Minecraft's CubeDeformation (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.model.geom.builders;

/** How far a box grows outward on every side, in pixels. */
public record CubeDeformation(float grow) {
	public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
}
