// Stand-in for Minecraft's AbstractTickableSoundInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A tickable sound that plays until its own code calls m_119609_. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
	private boolean stopped;

	protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
		super(event, source, random);
	}

	@Override
	public boolean m_7801_() {
		return stopped;
	}

	protected final void m_119609_() {
		stopped = true;
	}
}
