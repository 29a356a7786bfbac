// Stand-in for Forge's PlaySoundEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** Posted before a sound starts; subscribers may replace it, or set null to keep it silent. */
public class PlaySoundEvent extends Event {
	private SoundInstance sound;

	public PlaySoundEvent(SoundInstance sound) {
		this.sound = sound;
	}

	public SoundInstance getSound() {
		return sound;
	}

	public void setSound(SoundInstance sound) {
		this.sound = sound;
	}
}
