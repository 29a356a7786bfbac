// Stand-in for Minecraft's SoundManager (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Holds the sounds that are playing and those that started; nothing is heard. Playing posts Forge's PlaySoundEvent first,
 * whose subscribers may swap or silence the sound. Tickable sounds tick each client tick until they
 * stop; other sounds last one tick unless they loop.
 */
public class SoundManager {
	private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
	private final List<SoundInstance> playing = new ArrayList<>();
	/** Every sound that started, as played (after PlaySoundEvent), kept for the host to print and clear. */
	public final List<SoundInstance> started = new ArrayList<>();

	/** Every event is known, with the single sound of its own name (no sound lists are loaded). */
	public WeighedSoundEvents m_120384_(ResourceLocation location) {
		return events.computeIfAbsent(location, id -> new WeighedSoundEvents(List.of(new Sound(id))));
	}

	public void m_120367_(SoundInstance sound) {
		PlaySoundEvent event = new PlaySoundEvent(sound);
		MinecraftForge.EVENT_BUS.post(event);
		SoundInstance chosen = event.getSound();
		if (chosen == null || !chosen.m_7767_() || chosen.m_6775_(this) == null || playing.contains(chosen))
			return;
		// Like the game's sound engine: a sound that starts silent is skipped unless it may start at zero volume.
		if (chosen.m_7769_() <= 0.0F && !chosen.m_7784_())
			return;
		playing.add(chosen);
		started.add(chosen);
	}

	public void m_120399_(SoundInstance sound) {
		playing.remove(sound);
	}

	public boolean m_120403_(SoundInstance sound) {
		return playing.contains(sound);
	}

	public List<SoundInstance> playing() {
		return List.copyOf(playing);
	}

	/** One client tick of every playing sound. */
	public void tick() {
		for (SoundInstance sound : List.copyOf(playing)) {
			if (sound instanceof TickableSoundInstance tickable) {
				if (!tickable.m_7801_())
					tickable.m_7788_();
				if (tickable.m_7801_())
					playing.remove(sound);
			} else if (!sound.m_7775_()) {
				playing.remove(sound);
			}
		}
	}
}
