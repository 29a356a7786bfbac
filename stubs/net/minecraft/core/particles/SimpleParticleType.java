// Stand-in for Minecraft's SimpleParticleType (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

/** A particle with no settings: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	public SimpleParticleType(boolean overrideLimiter) {
		super(overrideLimiter);
	}
}
