// Stand-in for Minecraft's SimpleSoundInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound whose settings are fixed when it is made. */
public class SimpleSoundInstance extends AbstractSoundInstance {
	private SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch) {
		super(event, source, RandomSource.m_216327_());
		this.f_119573_ = volume;
		this.f_119574_ = pitch;
	}

	/** A sound placed in the world, heard fading with distance. */
	public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, double x, double y, double z) {
		this(event, source, volume, pitch);
		this.f_119575_ = x;
		this.f_119576_ = y;
		this.f_119577_ = z;
	}

	/** A user-interface sound: heard the same everywhere, not placed in the world. */
	public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
		SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch);
		sound.f_119582_ = true;
		sound.f_119580_ = SoundInstance.Attenuation.NONE;
		return sound;
	}
}
