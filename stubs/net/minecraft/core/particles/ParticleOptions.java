// Stand-in for Minecraft's ParticleOptions (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

/** What a particle to spawn looks like; the showing is dropped here. */
public interface ParticleOptions {
}
