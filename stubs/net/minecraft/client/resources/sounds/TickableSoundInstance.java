// Stand-in for Minecraft's TickableSoundInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

/** A sound the sound manager ticks each client tick until it reports stopped. */
public interface TickableSoundInstance extends SoundInstance {
	boolean m_7801_();

	void m_7788_();
}
