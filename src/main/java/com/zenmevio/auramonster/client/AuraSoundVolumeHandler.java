/*
 * Intercepts each sound the client is about to play and, unless it is tickable, multiplies three
 * factors: one from AuraClientAudioSettings, one from AlShamakClientEffects and one from
 * UlMinyaOverlay. AlShamakClientEffects also supplies a separate pitch factor. A product of zero
 * or less cancels the sound by setting it to null. A product and pitch factor both within 0.001 of
 * one leave the sound untouched; otherwise the event gets a ScaledSound wrapper.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.client.screens.UlMinyaOverlay;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "aura_monster_ct")
public final class AuraSoundVolumeHandler {
	private AuraSoundVolumeHandler() {
	}

	@SubscribeEvent
	public static void onPlaySound(PlaySoundEvent event) {
		SoundInstance sound = event.getSound();
		// Tickable instances pass through unchanged, because wrapping one in ScaledSound, which
		// implements only SoundInstance, would lose its TickableSoundInstance type.
		if (sound == null || sound instanceof TickableSoundInstance)
			return;
		// The factors multiply, so any single zero cancels the sound; for example, 0.5 × 2.0 × 1.0
		// gives 1.0, which counts as unchanged below if pitch is also 1.0.
		float multiplier = AuraClientAudioSettings.multiplier(sound.m_7904_());
		multiplier *= AlShamakClientEffects.soundMultiplier(sound);
		multiplier *= UlMinyaOverlay.soundMultiplier(sound.m_8070_());
		float pitchMultiplier = AlShamakClientEffects.pitchMultiplier(sound);
		if (multiplier <= 0.0F) {
			event.setSound(null);
			return;
		}
		// The 0.001 tolerance absorbs float rounding, so a product such as 0.9999 still keeps the
		// original instance.
		if (Math.abs(multiplier - 1.0F) <= 0.001F && Math.abs(pitchMultiplier - 1.0F) <= 0.001F)
			return;
		event.setSound(new ScaledSound(sound, multiplier, pitchMultiplier));
	}

	/**
	 * Forwards every method to base except m_7769_ and m_7783_, which return the base value times
	 * multiplier and times pitchMultiplier respectively.
	 */
	private record ScaledSound(SoundInstance base, float multiplier, float pitchMultiplier) implements SoundInstance {
		@Override
		public ResourceLocation m_7904_() {
			return base.m_7904_();
		}

		@Override
		public WeighedSoundEvents m_6775_(SoundManager soundEngine) {
			return base.m_6775_(soundEngine);
		}

		@Override
		public Sound m_5891_() {
			return base.m_5891_();
		}

		@Override
		public SoundSource m_8070_() {
			return base.m_8070_();
		}

		@Override
		public boolean m_7775_() {
			return base.m_7775_();
		}

		@Override
		public boolean m_7796_() {
			return base.m_7796_();
		}

		@Override
		public int m_7766_() {
			return base.m_7766_();
		}

		@Override
		public float m_7769_() {
			return base.m_7769_() * multiplier;
		}

		@Override
		public float m_7783_() {
			return base.m_7783_() * pitchMultiplier;
		}

		@Override
		public double m_7772_() {
			return base.m_7772_();
		}

		@Override
		public double m_7780_() {
			return base.m_7780_();
		}

		@Override
		public double m_7778_() {
			return base.m_7778_();
		}

		@Override
		public SoundInstance.Attenuation m_7438_() {
			return base.m_7438_();
		}

		@Override
		public boolean m_7784_() {
			return base.m_7784_();
		}

		@Override
		public boolean m_7767_() {
			return base.m_7767_();
		}
	}
}
