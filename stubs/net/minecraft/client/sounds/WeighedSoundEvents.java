// Stand-in for Minecraft's WeighedSoundEvents (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

/** The sounds one sound event may play; each play picks one of them. */
public class WeighedSoundEvents {
	private final List<Sound> sounds;

	public WeighedSoundEvents(List<Sound> sounds) {
		this.sounds = List.copyOf(sounds);
	}

	public Sound m_213718_(RandomSource random) {
		return sounds.get(random.m_188503_(sounds.size()));
	}
}
