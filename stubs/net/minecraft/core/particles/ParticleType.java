// Stand-in for Minecraft's ParticleType (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
	// Whether the client's particle limit may be ignored; showing particles is dropped here.
	private final boolean overrideLimiter;

	protected ParticleType(boolean overrideLimiter) {
		this.overrideLimiter = overrideLimiter;
	}
}
