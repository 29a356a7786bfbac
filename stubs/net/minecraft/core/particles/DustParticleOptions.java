// Stand-in for Minecraft's DustParticleOptions (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust of a size. */
public class DustParticleOptions implements ParticleOptions {
	private final Vector3f color;
	private final float scale;

	public DustParticleOptions(Vector3f color, float scale) {
		this.color = color;
		this.scale = scale;
	}
}
