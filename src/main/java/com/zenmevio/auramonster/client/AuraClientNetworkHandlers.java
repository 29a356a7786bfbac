/*
 * Entry points that take decoded packet values and pass them on to client sound, effect, screen,
 * hotbar and capability code. Except for playerAnimation, every method wraps its work in
 * Minecraft.execute, so it runs on the client game thread. No method here keeps any state. Most
 * forward their arguments unchanged. gospelHaze clamps one duration, shamakGlow and
 * syncPlayerVariables first check f_91073_, and syncPlayerVariables copies values field by field.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.balance.DanielBalanceEntry;
import com.zenmevio.auramonster.client.screens.AuraAudioSettingsScreen;
import com.zenmevio.auramonster.client.screens.DanielBalanceScreen;
import com.zenmevio.auramonster.client.screens.GospelHazeOverlay;
import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.zenmevio.auramonster.client.screens.UlMinyaOverlay;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class AuraClientNetworkHandlers {
	private AuraClientNetworkHandlers() {
	}

	/**
	 * A true start flag begins playback at the given position and ranges. A false flag stops
	 * playback for that player over fadeOutTicks, and the position and range arguments are
	 * ignored.
	 */
	public static void alShamakMusic(boolean start, UUID playerUuid, double x, double y, double z, int fadeOutTicks,
			double sourceRadius, double outsideRange, float outsideMuffle) {
		Minecraft.m_91087_().execute(() -> {
			if (start) {
				AuraMonsterClientSounds.startAlShamak(playerUuid, x, y, z, sourceRadius, outsideRange, outsideMuffle);
			} else {
				AuraMonsterClientSounds.stopAlShamak(playerUuid, fadeOutTicks);
			}
		});
	}

	public static void alShamakState(double x, double y, double z, double radius, double fogRadius,
			int tick, int openTicks, int fogTicks, int rabbitKills, int rabbitDreadStartKills,
			int rabbitRedStartKills, int deathQuietTicks, float muffle, int dreadTicks,
			float dreadMuffle, float dreadMusicVolume, float rabbitDreadScale,
			float dreadPitchDrop, float dreadPitchWobble, float outsideMuffle,
			float parallax) {
		Minecraft.m_91087_().execute(() -> AlShamakClientEffects.update(x, y, z, radius, fogRadius,
				tick, openTicks, fogTicks, rabbitKills, rabbitDreadStartKills, rabbitRedStartKills,
				deathQuietTicks, muffle, dreadTicks, dreadMuffle, dreadMusicVolume,
				rabbitDreadScale, dreadPitchDrop, dreadPitchWobble, outsideMuffle,
				parallax));
	}

	/**
	 * Passes both the server-wide values and this player's own values to the screen.
	 */
	public static void openAudio(boolean op, double serverSongs, double serverVoices, double serverAishiteru,
			String serverLanguage, double songs, double voices, double aishiteru, String language) {
		Minecraft.m_91087_().execute(() -> AuraAudioSettingsScreen.open(op, serverSongs, serverVoices, serverAishiteru,
				serverLanguage, songs, voices, aishiteru, language));
	}

	public static void audioSettings(double songs, double voices, double aishiteru, String language) {
		Minecraft.m_91087_().execute(() -> AuraClientAudioSettings.set(songs, voices, aishiteru, language));
	}

	/**
	 * The arrays are passed on as they are. receiveCooldowns copies them into its own buckets and
	 * clamps negative values to 0.
	 */
	public static void auraCooldownVisual(int[] baseCooldowns, int[] beakoCooldowns, boolean beakoOut) {
		Minecraft.m_91087_().execute(
				() -> AuraHotbarPrediction.receiveCooldowns(baseCooldowns, beakoCooldowns, beakoOut));
	}

	/**
	 * receiveAck is filtered by request id inside acknowledgeMovesetSwap, so a late reply to an
	 * older swap has no effect.
	 */
	public static void movesetSwapAck(int requestId, boolean beakoMoves) {
		Minecraft.m_91087_()
				.execute(() -> AuraHotbarPrediction.acknowledgeMovesetSwap(requestId, beakoMoves));
	}

	public static void openDaniel(List<DanielBalanceEntry> entries) {
		Minecraft.m_91087_().execute(() -> DanielBalanceScreen.open(entries));
	}

	public static void rbdRewind(int duration) {
		Minecraft.m_91087_().execute(() -> RbdRewindClientEffect.start(duration));
	}

	public static void ipSqueezeFov(int duration, float scale) {
		Minecraft.m_91087_().execute(() -> IpSqueezeClientEffect.start(duration, scale));
	}

	public static void murakShiftCounter(int duration, float damageMultiplier) {
		Minecraft.m_91087_().execute(() -> ClientPlayerTickHandler.setMurakShiftCounter(duration, damageMultiplier));
	}

	public static void pocketDoorTransition(int duration, boolean entering) {
		Minecraft.m_91087_().execute(() -> PocketDoorTransitionEffect.start(duration, entering));
	}

	/**
	 * Only the sound duration is clamped to at least 1 tick (0 or -5 become 1). The overlay gets
	 * the raw duration.
	 */
	public static void gospelHaze(int duration, int color, boolean awakening) {
		Minecraft.m_91087_().execute(() -> {
			GospelHazeOverlay.start(duration, color, awakening);
			if (awakening) {
				AuraMonsterClientSounds.startGospelAwakening(Math.max(1, duration));
			}
		});
	}

	/**
	 * f_91073_ is checked when the task runs, not when the packet arrives. If it is null by then,
	 * the glow request is dropped.
	 */
	public static void shamakGlow(List<Integer> entityIds, int ticks, double x, double y,
			double z, double radius) {
		Minecraft.m_91087_().execute(() -> {
			if (Minecraft.m_91087_().f_91073_ != null) {
				ClientPlayerTickHandler.addShamakGlow(entityIds, ticks, x, y, z, radius);
			}
		});
	}

	public static void tabooScene(int ticks, int targetId, int crushTick, float fogRadius, int skyColor,
			int remainingTicks) {
		Minecraft.m_91087_().execute(
				() -> TabooOverlay.start(ticks, targetId, crushTick, fogRadius, skyColor, remainingTicks));
	}

	public static void ulMinyaScene(int ticks, int beamTick, int impactTick, boolean caught, boolean caster,
			double x, double y, double z) {
		Minecraft.m_91087_().execute(
				() -> UlMinyaOverlay.start(ticks, beamTick, impactTick, caught, caster, x, y, z));
	}

	public static void ulMinyaSound(UUID padUuid, double x, double y, double z, int timeoutTicks) {
		Minecraft.m_91087_().execute(() -> AuraMonsterClientSounds.startUlMinya(padUuid, x, y, z, timeoutTicks));
	}

	public static void ulShamakSound(boolean start, UUID padUuid, double x, double y, double z) {
		Minecraft.m_91087_().execute(() -> {
			if (start) {
				AuraMonsterClientSounds.startUlShamak(padUuid, x, y, z);
			} else {
				AuraMonsterClientSounds.stopUlShamak(padUuid);
			}
		});
	}

	/**
	 * Called directly with no execute, so it runs on whatever thread invokes this method.
	 */
	public static void playerAnimation(int entityId, String animationName, boolean replaceCurrent) {
		AuraClientPlayerAnimations.play(entityId, animationName, replaceCurrent);
	}

	/**
	 * Copies synced fields into the capability object the entity already has, instead of replacing
	 * that object. Any field not listed here keeps its local value.
	 */
	public static void syncPlayerVariables(int entityId,
			AuraMonsterModVariables.PlayerVariables playerVariablesToSync) {
		Minecraft.m_91087_().execute(() -> {
			Entity entity = Minecraft.m_91087_().f_91073_ != null
					? Minecraft.m_91087_().f_91073_.m_6815_(entityId)
					: null;
			// A missing f_91073_ or an unknown entity id drops the update without error.
			if (entity == null)
				return;
			// If the entity has no such capability, ifPresent does nothing and the update is lost.
			entity.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.ifPresent(capability -> {
						AuraMonsterModVariables.PlayerVariables vars = capability;
						vars.NewTechnique = playerVariablesToSync.NewTechnique;
						vars.ZenmevioTechnique = playerVariablesToSync.ZenmevioTechnique;
						vars.Cursedfateinnatemenuopened = playerVariablesToSync.Cursedfateinnatemenuopened;
						vars.ZenmevioAbilityToCast = playerVariablesToSync.ZenmevioAbilityToCast;
						vars.TextureOveride = playerVariablesToSync.TextureOveride;
						vars.beatriceUUID = playerVariablesToSync.beatriceUUID;
						vars.beakoBaseMoveset = playerVariablesToSync.beakoBaseMoveset;
						vars.beatriceDeathCooldownTicks = playerVariablesToSync.beatriceDeathCooldownTicks;
						vars.markedAllyUUID = playerVariablesToSync.markedAllyUUID;
						vars.corSenseTicks = playerVariablesToSync.corSenseTicks;
						vars.corBurdenMode = playerVariablesToSync.corBurdenMode;
						vars.emmTicks = playerVariablesToSync.emmTicks;
						vars.emmDrainTicker = playerVariablesToSync.emmDrainTicker;
						vars.invisibleProvidenceTargetUUID = playerVariablesToSync.invisibleProvidenceTargetUUID;
						vars.invisibleProvidenceGrabTicks = playerVariablesToSync.invisibleProvidenceGrabTicks;
						vars.invisibleProvidenceGrabDistance = playerVariablesToSync.invisibleProvidenceGrabDistance;
						vars.ulShamakOrbUUID = playerVariablesToSync.ulShamakOrbUUID;
						vars.ulShamakDrainTicker = playerVariablesToSync.ulShamakDrainTicker;
						vars.alShamakOrbUUID = playerVariablesToSync.alShamakOrbUUID;
						vars.alShamakDrainTicker = playerVariablesToSync.alShamakDrainTicker;
						vars.rbdSnapshotTicker = playerVariablesToSync.rbdSnapshotTicker;
						vars.audioSongs = playerVariablesToSync.audioSongs;
						vars.audioVoices = playerVariablesToSync.audioVoices;
						vars.audioAishiteru = playerVariablesToSync.audioAishiteru;
						vars.audioLanguage = playerVariablesToSync.audioLanguage;
					});
		});
	}
}
