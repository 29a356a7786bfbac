/*
 * Holds world-wide audio volumes and voice language, saved as SavedData on the overworld. These
 * are pushed to clients with each player's own overrides laid over the server values. Volumes are
 * kept within 0–2 and the language limited to english or japanese, both on load and on send.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.network.AuraAudioSettingsMessage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.PacketDistributor;

public class AuraAudioSettings extends SavedData {
	private static final String ID = "aura_monster_ct_audio";
	public static final String JAPANESE = "japanese";
	public static final String ENGLISH = "english";

	public double songs = 1.0;
	public double voices = 1.0;
	public double aishiteru = 1.0;
	public String language = JAPANESE;

	public static AuraAudioSettings get(MinecraftServer server) {
		// Creates a fresh instance with all defaults when nothing is saved yet under ID.
		return server.m_129783_().m_8895_().m_164861_(AuraAudioSettings::load, AuraAudioSettings::new, ID);
	}

	public static AuraAudioSettings load(CompoundTag tag) {
		AuraAudioSettings data = new AuraAudioSettings();
		// Absent keys default to 1.0 rather than the 0.0 a missing double would read as.
		data.songs = clamp(tag.m_128441_("songs") ? tag.m_128459_("songs") : 1.0);
		data.voices = clamp(tag.m_128441_("voices") ? tag.m_128459_("voices") : 1.0);
		data.aishiteru = clamp(tag.m_128441_("aishiteru") ? tag.m_128459_("aishiteru") : 1.0);
		data.language = cleanLanguage(tag.m_128461_("language"), JAPANESE);
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128347_("songs", songs);
		tag.m_128347_("voices", voices);
		tag.m_128347_("aishiteru", aishiteru);
		tag.m_128359_("language", language);
		return tag;
	}

	/**
	 * Sends only to this player; a null player, or one with no server reference, does nothing.
	 */
	public static void sync(ServerPlayer player) {
		if (player == null || player.f_8924_ == null)
			return;
		AuraAudioSettings data = get(player.f_8924_);
		var vars = AuraMonsterModVariables.get(player);
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new AuraAudioSettingsMessage(
				effective(vars.audioSongs, data.songs),
				effective(vars.audioVoices, data.voices),
				effective(vars.audioAishiteru, data.aishiteru),
				effectiveLanguage(vars.audioLanguage, data.language)));
	}

	public static void syncAll(MinecraftServer server) {
		if (server == null)
			return;
		for (ServerPlayer player : server.m_6846_().m_11314_())
			sync(player);
	}

	/**
	 * NaN or infinite input gives 1.0; otherwise the value is limited to 0–2, e.g. 2.7 -> 2.0 and
	 * -0.3 -> 0.0.
	 */
	public static double clamp(double value) {
		if (!Double.isFinite(value))
			return 1.0;
		return Math.max(0.0, Math.min(2.0, value));
	}

	/**
	 * A negative override counts as unset: override -1 with a server value of 1.5 gives 1.5, while
	 * an override of 3.0 gives 2.0.
	 */
	public static double effective(double override, double fallback) {
		return override >= 0.0 ? clamp(override) : clamp(fallback);
	}

	public static String effectiveLanguage(String override, String fallback) {
		return cleanLanguage(override != null && !override.isBlank() ? override : fallback, JAPANESE);
	}

	/**
	 * Trims and lowercases, so " English " becomes "english"; any other value returns the fallback
	 * as given.
	 */
	public static String cleanLanguage(String language, String fallback) {
		if (language == null)
			return fallback;
		String normalized = language.trim().toLowerCase();
		return ENGLISH.equals(normalized) || JAPANESE.equals(normalized) ? normalized : fallback;
	}

	/**
	 * Clamps first, so 0.125 becomes 13% (12.5 rounded up) and 5.0 becomes 200%.
	 */
	public static String percent(double value) {
		return Math.round(clamp(value) * 100.0) + "%";
	}
}
