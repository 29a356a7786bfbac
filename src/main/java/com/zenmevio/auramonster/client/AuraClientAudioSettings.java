/*
 * Stores the client's chosen song, voice and special-voice volumes and its language, cleaning each
 * one through AuraAudioSettings when it is set. multiplier() maps a sound id in this mod's
 * namespace to a volume factor. Listed song paths use the song volume, "aishiteru" uses the voice
 * volume multiplied by its own slider, and every other path uses the voice volume.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class AuraClientAudioSettings {
	private static final Set<String> SONGS = Set.of("styx_helix_intro", "styx_helix_loop", "phonk_stairs_loop", "longershot");
	private static double songs = 1D;
	private static double voices = 1D;
	private static double aishiteru = 1D;
	private static String language = "japanese";
	private AuraClientAudioSettings() {}

	public static void set(double songVolume, double voiceVolume, double aishiteruVolume, String selectedLanguage) {
		songs = AuraAudioSettings.clamp(songVolume);
		voices = AuraAudioSettings.clamp(voiceVolume);
		aishiteru = AuraAudioSettings.clamp(aishiteruVolume);
		language = AuraAudioSettings.cleanLanguage(selectedLanguage, "japanese");
	}

	public static float songs() { return (float) songs; }

	public static float multiplier(ResourceLocation sound) {
		// Sounds from other namespaces, or a null id, are left at full volume.
		if (sound == null || !AuraMonsterMod.MODID.equals(sound.m_135827_())) return 1F;
		String path = sound.m_135815_();
		if (SONGS.contains(path)) return (float) songs;
		if ("aishiteru".equals(path)) return (float) (voices * aishiteru);
		return (float) voices;
	}

	public static String language() { return language; }
}
