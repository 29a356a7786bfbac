// Stand-in for Minecraft's ParticleRenderType (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.particle;

/** How a group of particles is drawn; nothing is drawn here, so only identity matters. */
public interface ParticleRenderType {
	/** Translucent sprites from the particle sheet. */
	ParticleRenderType f_107431_ = new ParticleRenderType() {
	};
}
