/*
 * Drives the mod's client-side music cues from one per-tick entry point, tick, which advances the
 * stair loop, the area music, the timed sounds, the awakening cue and the held sounds, in that
 * order. Start and stop calls keyed by UUID create or retarget entries in three static maps, and
 * tick drops entries whose sound has finished. Volume changes go through ManagedSound, which eases
 * its live volume toward a target on each m_7788_ call, so callers set targets rather than
 * volumes. stopAll force-stops and clears every entry, and the stair state also resets whenever
 * tick runs with flowActive false.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.init.AuraMonsterModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class AuraMonsterClientSounds {
	/**
	 * Ticks on stairs that must pass before the stair loop becomes audible at all.
	 */
	private static final int STAIR_START_TICKS = 20;
	/**
	 * Ticks after leaving stairs during which stairTicks is kept and the loop fades instead of
	 * cutting off.
	 */
	private static final int STAIR_GRACE_TICKS = 40;
	/**
	 * Age at which area music hands over from intro to loop; the dread ramp also counts from this
	 * age.
	 */
	private static final int AL_SHAMAK_INTRO_TICKS = 360;

	private static StairPhonkSound stairPhonk;
	private static int stairTicks;
	private static int stairGraceTicks;
	/**
	 * Entries stay until their music has been stopped and has finished fading, because
	 * AlShamakMusic.dead requires stopping.
	 */
	private static final Map<UUID, AlShamakMusic> AL_SHAMAK_MUSIC = new HashMap<>();
	private static final Map<UUID, TimedSound> TIMED_SOUNDS = new HashMap<>();
	private static final Map<UUID, ManagedSound> UL_SHAMAK_SOUNDS = new HashMap<>();
	private static TimedSound gospelAwakening;

	private AuraMonsterClientSounds() {
	}

	/**
	 * Stair state is reset as soon as flowActive is false, so a new flow always starts the stair
	 * ramp from zero.
	 */
	public static void tick(LocalPlayer player, boolean flowActive) {
		if (flowActive) {
			tickStairPhonk(player);
		} else {
			stopStairPhonk();
		}
		tickAlShamakMusic();
		tickTimedSounds();
		tickGospelAwakening();
		tickUlShamakSounds();
	}

	/**
	 * A repeated start for a live id only moves and re-ranges the music, so the intro is not
	 * restarted; an entry that is stopping is force-stopped and replaced by a fresh intro.
	 */
	public static void startAlShamak(UUID id, double x, double y, double z, double radius, double outsideRange, float outsideMuffle) {
		if (id == null) {
			return;
		}
		AlShamakMusic old = AL_SHAMAK_MUSIC.get(id);
		if (old != null && !old.dead()) {
			old.update(x, y, z, radius, outsideRange, outsideMuffle);
			return;
		}
		if (old != null) {
			old.forceStop();
		}
		AlShamakMusic music = new AlShamakMusic(x, y, z, radius, outsideRange, outsideMuffle);
		AL_SHAMAK_MUSIC.put(id, music);
		music.startIntro();
	}

	public static void stopAlShamak(UUID id, int fadeTicks) {
		if (id == null) {
			return;
		}
		AlShamakMusic music = AL_SHAMAK_MUSIC.get(id);
		if (music != null) {
			music.stop(fadeTicks);
		}
	}

	/**
	 * Any running sound for the id is replaced. The fade is a third of activeTicks clamped to
	 * 80..170, so activeTicks 300 gives a 100-tick fade beginning at age 200; activeTicks below 1
	 * counts as 1.
	 */
	public static void startUlMinya(UUID id, double x, double y, double z, int activeTicks) {
		if (id == null) {
			return;
		}
		TimedSound old = TIMED_SOUNDS.remove(id);
		if (old != null) {
			old.stop();
		}
		ManagedSound sound = new ManagedSound(AuraMonsterModSounds.LONGERSHOT.get(), SoundSource.RECORDS, x, y, z, false, 0.95F);
		TIMED_SOUNDS.put(id, new TimedSound(sound, Math.max(1, activeTicks), Math.min(170, Math.max(80, activeTicks / 3))));
		Minecraft.m_91087_().m_91106_().m_120367_(sound);
	}

	public static void startUlShamak(UUID id, double x, double y, double z) {
		if (id == null) {
			return;
		}
		ManagedSound sound = UL_SHAMAK_SOUNDS.get(id);
		// A live entry is only moved and re-targeted, which also cancels a fade begun by
		// stopUlShamak.
		if (sound != null && !sound.m_7801_()) {
			sound.moveTo(x, y, z);
			sound.setTargetVolume(0.55F);
			return;
		}
		// Starts silent and loops; easing raises it toward 0.55, reaching about 0.066 after the
		// first step at full song volume.
		sound = new ManagedSound(SoundEvents.f_12286_, SoundSource.PLAYERS, x, y, z, true, 0.0F);
		sound.setTargetVolume(0.55F);
		UL_SHAMAK_SOUNDS.put(id, sound);
		Minecraft.m_91087_().m_91106_().m_120367_(sound);
	}

	public static void stopUlShamak(UUID id) {
		if (id == null) {
			return;
		}
		ManagedSound sound = UL_SHAMAK_SOUNDS.get(id);
		if (sound != null) {
			// Only lowers the target; with stopWhenSilent the sound ends itself once its eased
			// volume is at most 0.01, and tickUlShamakSounds then drops the entry.
			sound.setTargetVolume(0.0F);
		}
	}

	public static void startGospelAwakening(int activeTicks) {
		if (gospelAwakening != null) {
			gospelAwakening.stop();
		}
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		double x = player == null ? 0.0D : player.m_20185_();
		double y = player == null ? 0.0D : player.m_20186_();
		double z = player == null ? 0.0D : player.m_20189_();
		ManagedSound sound = new ManagedSound(AuraMonsterModSounds.REDO.get(), SoundSource.MASTER, x, y, z, false, 0.90F);
		// Listener-relative with no attenuation, so the player position is only a starting value
		// and falls back to the origin when there is no player.
		sound.setRelativeNoAttenuation();
		// Fade is a fifth of activeTicks clamped to 35..90, so activeTicks 200 gives 40 fade
		// ticks.
		gospelAwakening = new TimedSound(sound, Math.max(1, activeTicks), Math.min(90, Math.max(35, activeTicks / 5)));
		Minecraft.m_91087_().m_91106_().m_120367_(sound);
	}

	public static void stopAll() {
		if (stairPhonk != null) {
			stairPhonk.forceStop();
			stairPhonk = null;
		}
		stairTicks = 0;
		stairGraceTicks = 0;
		for (AlShamakMusic music : AL_SHAMAK_MUSIC.values()) {
			music.forceStop();
		}
		AL_SHAMAK_MUSIC.clear();
		for (TimedSound sound : TIMED_SOUNDS.values()) {
			sound.stop();
		}
		TIMED_SOUNDS.clear();
		for (ManagedSound sound : UL_SHAMAK_SOUNDS.values()) {
			sound.forceStop();
		}
		UL_SHAMAK_SOUNDS.clear();
		if (gospelAwakening != null) {
			gospelAwakening.stop();
			gospelAwakening = null;
		}
	}

	private static void tickStairPhonk(LocalPlayer player) {
		boolean onStairs = standingOnStairs(player);
		if (onStairs) {
			// The 600 cap keeps the ramp below full: at most (600-20)/600, about 0.967, giving a
			// base volume near 0.936.
			stairTicks = Math.min(stairTicks + 1, 600);
			stairGraceTicks = STAIR_GRACE_TICKS;
		} else if (stairGraceTicks > 0) {
			stairGraceTicks--;
		} else {
			stairTicks = 0;
		}
		float baseVolume = 0.0F;
		if (stairTicks > STAIR_START_TICKS) {
			// Quadratic ramp: stairTicks 320 gives ramp 0.5 and base 0.025 + 0.975 * 0.25, about
			// 0.269.
			float ramp = Mth.m_14036_((stairTicks - STAIR_START_TICKS) / 600.0F, 0.0F, 1.0F);
			baseVolume = Mth.m_14036_(0.025F + 0.975F * ramp * ramp, 0.025F, 1.0F);
		}
		// Off stairs the volume scales with the grace left, so 20 of 40 grace ticks halve it.
		float targetVolume = onStairs ? baseVolume : baseVolume * Mth.m_14036_(stairGraceTicks / (float)STAIR_GRACE_TICKS, 0.0F, 1.0F);
		// A new loop is made only when there is something to hear and no playing loop exists.
		if (targetVolume > 0.0F && (stairPhonk == null || stairPhonk.m_7801_())) {
			stairPhonk = new StairPhonkSound(player, targetVolume);
			Minecraft.m_91087_().m_91106_().m_120367_(stairPhonk);
		}
		if (stairPhonk != null && !stairPhonk.m_7801_()) {
			stairPhonk.follow(player);
			stairPhonk.setTargetVolume(targetVolume);
		}
		// Clearing the reference lets the next audible tick create a fresh loop.
		if (stairPhonk != null && stairPhonk.m_7801_()) {
			stairPhonk = null;
		}
	}

	private static void stopStairPhonk() {
		stairTicks = 0;
		stairGraceTicks = 0;
		if (stairPhonk != null) {
			stairPhonk.forceStop();
			stairPhonk = null;
		}
	}

	private static boolean standingOnStairs(LocalPlayer player) {
		if (player == null || player.m_9236_() == null) {
			return false;
		}
		// Probe a grid of points around the bounding box edges, just above and below the feet.
		AABB box = player.m_20191_();
		// Horizontal probes are the centre and both box edges inset 0.06, so a player standing on
		// a stair's edge still counts; with three heights this makes 27 lookups.
		double[] xs = new double[]{player.m_20185_(), box.f_82288_ + 0.06D, box.f_82291_ - 0.06D};
		double[] zs = new double[]{player.m_20189_(), box.f_82290_ + 0.06D, box.f_82293_ - 0.06D};
		double[] ys = new double[]{box.f_82289_ + 0.03D, box.f_82289_ - 0.08D, box.f_82289_ - 0.34D};
		for (double y : ys) {
			for (double x : xs) {
				for (double z : zs) {
					if (isStair(player.m_9236_().m_8055_(BlockPos.m_274561_(x, y, z)))) {
						return true;
					}
				}
			}
		}
		// Fallback for when no probe hit: the block at the feet and the one below it.
		BlockPos feet = player.m_20183_();
		return isStair(player.m_9236_().m_8055_(feet)) || isStair(player.m_9236_().m_8055_(feet.m_7495_()));
	}

	private static boolean isStair(BlockState state) {
		return state != null && state.m_60734_() instanceof StairBlock;
	}

	private static void tickAlShamakMusic() {
		Iterator<Map.Entry<UUID, AlShamakMusic>> iterator = AL_SHAMAK_MUSIC.entrySet().iterator();
		while (iterator.hasNext()) {
			AlShamakMusic music = iterator.next().getValue();
			// dead is only true after stop, so running music is never removed here even if both
			// sounds have ended.
			music.tick();
			if (music.dead()) {
				iterator.remove();
			}
		}
	}

	private static void tickTimedSounds() {
		Iterator<Map.Entry<UUID, TimedSound>> iterator = TIMED_SOUNDS.entrySet().iterator();
		while (iterator.hasNext()) {
			TimedSound sound = iterator.next().getValue();
			sound.tick();
			if (sound.dead()) {
				iterator.remove();
			}
		}
	}

	private static void tickGospelAwakening() {
		if (gospelAwakening == null) {
			return;
		}
		gospelAwakening.tick();
		if (gospelAwakening.dead()) {
			gospelAwakening = null;
		}
	}

	private static void tickUlShamakSounds() {
		Iterator<Map.Entry<UUID, ManagedSound>> iterator = UL_SHAMAK_SOUNDS.entrySet().iterator();
		while (iterator.hasNext()) {
			ManagedSound sound = iterator.next().getValue();
			// Only bookkeeping: fades and stops for these sounds happen inside ManagedSound
			// itself.
			if (sound.m_7801_()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Area music for one id: a one-shot intro, then from AL_SHAMAK_INTRO_TICKS a looping track,
	 * both muffled by the player's distance from the stored point and bent in pitch by dread; once
	 * stop is called, tick only fades.
	 */
	private static final class AlShamakMusic {
		private double x;
		private double y;
		private double z;
		private double radius;
		private double outsideRange;
		private float outsideMuffle;
		private ManagedSound intro;
		private ManagedSound loop;
		private int age;
		private boolean stopping;
		private int fadeTicks;
		private int fadeAge;
		private float introFadeStart;
		private float loopFadeStart;

		private AlShamakMusic(double x, double y, double z, double radius, double outsideRange, float outsideMuffle) {
			this.x = x;
			this.y = y;
			this.z = z;
			update(x, y, z, radius, outsideRange, outsideMuffle);
		}

		private void update(double x, double y, double z, double radius, double outsideRange, float outsideMuffle) {
			this.x = x;
			this.y = y;
			this.z = z;
			// Radius and range are kept at least 1, so distanceFade never divides by zero.
			this.radius = Math.max(1.0D, radius);
			this.outsideRange = Math.max(1.0D, outsideRange);
			this.outsideMuffle = Mth.m_14036_(outsideMuffle, 0.0F, 1.0F);
			if (this.intro != null) {
				this.intro.moveTo(x, y, z);
			}
			if (this.loop != null) {
				this.loop.moveTo(x, y, z);
			}
		}

		private void startIntro() {
			// stopWhenSilent is false, so a zero target while the player is far away does not end
			// the intro.
			intro = new ManagedSound(AuraMonsterModSounds.STYX_HELIX_INTRO.get(), SoundSource.RECORDS, x, y, z, false, 0.75F, false);
			Minecraft.m_91087_().m_91106_().m_120367_(intro);
		}

		private void tick() {
			age++;
			if (stopping) {
				fadeOut();
				return;
			}
			float distanceFade = distanceFade();
			float clientDread = AlShamakClientEffects.musicDread();
			// Uses the stronger of this music's own ramp and the value from AlShamakClientEffects;
			// the client multipliers apply only when that value is above 0.
			float dread = Math.max(dread(), clientDread);
			float volumeDread = clientDread > 0.0F ? AlShamakClientEffects.musicVolumeMultiplier() : 1.0F;
			float pitchDrop = clientDread > 0.0F ? AlShamakClientEffects.musicPitchDrop() : 0.07F;
			float pitchWobble = clientDread > 0.0F ? AlShamakClientEffects.musicPitchWobble() : 0.01F;
			if (intro != null && !intro.m_7801_()) {
				// Volume builds linearly from 0.75; age 180 gives 0.75 + 0.5 * 0.25 = 0.875.
				float build = Mth.m_14036_(0.75F + (age / (float)AL_SHAMAK_INTRO_TICKS) * 0.25F, 0.75F, 1.0F);
				intro.setTargetVolume(build * distanceFade * volumeDread);
				// The intro gets 35 percent of the loop's pitch drop.
				intro.setSoundPitch(1.0F - dread * pitchDrop * 0.35F + Mth.m_14031_(age * 0.07F) * pitchWobble * dread);
			}
			// Once the intro has run its length, hand over to the looping track.
			if (age == AL_SHAMAK_INTRO_TICKS) {
				if (intro != null) {
					intro.forceStop();
				}
				loop = new ManagedSound(AuraMonsterModSounds.STYX_HELIX_LOOP.get(), SoundSource.RECORDS, x, y, z, true, distanceFade, false);
				Minecraft.m_91087_().m_91106_().m_120367_(loop);
			}
			// Restarts the loop whenever it has ended while the music is still running.
			if (age > AL_SHAMAK_INTRO_TICKS && (loop == null || loop.m_7801_())) {
				loop = new ManagedSound(AuraMonsterModSounds.STYX_HELIX_LOOP.get(), SoundSource.RECORDS, x, y, z, true, distanceFade, false);
				Minecraft.m_91087_().m_91106_().m_120367_(loop);
			}
			if (loop != null && !loop.m_7801_()) {
				loop.setTargetVolume(distanceFade * volumeDread);
				loop.setSoundPitch(1.0F - dread * pitchDrop + Mth.m_14031_(age * 0.055F) * pitchWobble * dread);
			}
		}

		/**
		 * Captures current volumes so the fade runs linearly from them; calling stop again
		 * restarts the fade from the present levels.
		 */
		private void stop(int ticks) {
			stopping = true;
			fadeTicks = Math.max(1, ticks);
			fadeAge = 0;
			introFadeStart = intro == null ? 0.0F : intro.currentVolume();
			loopFadeStart = loop == null ? 0.0F : loop.currentVolume();
			fadeOut();
		}

		private void forceStop() {
			if (intro != null) {
				intro.forceStop();
			}
			if (loop != null) {
				loop.forceStop();
			}
		}

		private boolean dead() {
			return stopping && silent(intro) && silent(loop);
		}

		private void fadeOut() {
			fadeAge++;
			fadeSound(intro, introFadeStart);
			fadeSound(loop, loopFadeStart);
		}

		private boolean fadeSound(ManagedSound sound, float startVolume) {
			if (sound == null || sound.m_7801_()) {
				return true;
			}
			// With fadeTicks 20 and fadeAge 10 the target is half the start volume; the sound is
			// cut at the end of the fade or once its eased volume falls to 0.015.
			float remaining = Mth.m_14036_(1.0F - fadeAge / (float)Math.max(1, fadeTicks), 0.0F, 1.0F);
			sound.setTargetVolume(startVolume * remaining);
			if (fadeAge >= fadeTicks || sound.currentVolume() <= 0.015F) {
				sound.forceStop();
				return true;
			}
			return false;
		}

		private boolean silent(ManagedSound sound) {
			return sound == null || sound.m_7801_();
		}

		/**
		 * Full volume inside radius, then muffle times the square root of the linear fade: radius
		 * 10, range 20, muffle 0.5 and distance 15 give 0.5 * sqrt(0.75), about 0.433.
		 */
		private float distanceFade() {
			LocalPlayer player = Minecraft.m_91087_().f_91074_;
			if (player == null) {
				return 0.0F;
			}
			double dist = Math.sqrt(player.m_20275_(x, y, z));
			double outside = Math.max(0.0D, dist - radius);
			if (outside <= 0.0D) {
				return 1.0F;
			}
			double fade = 1.0D - outside / outsideRange;
			fade = Math.max(0.0D, Math.min(1.0D, fade));
			return (float)(outsideMuffle * Math.sqrt(fade));
		}

		/**
		 * Zero during the intro, then rises over 1200 ticks; age 960 gives 0.5.
		 */
		private float dread() {
			return Mth.m_14036_((age - AL_SHAMAK_INTRO_TICKS) / 1200.0F, 0.0F, 1.0F);
		}
	}

	/**
	 * Sound whose volume eases toward a target clamped to 0..1; by default it ends itself once
	 * both target and volume reach silence.
	 */
	private static class ManagedSound extends AbstractTickableSoundInstance {
		private float targetVolume;
		private final boolean stopWhenSilent;

		private ManagedSound(SoundEvent sound, SoundSource source, double x, double y, double z, boolean looping, float volume) {
			this(sound, source, x, y, z, looping, volume, true);
		}

		private ManagedSound(SoundEvent sound, SoundSource source, double x, double y, double z, boolean looping, float volume, boolean stopWhenSilent) {
			super(sound, source, RandomSource.m_216327_());
			this.f_119575_ = x;
			this.f_119576_ = y;
			this.f_119577_ = z;
			this.f_119578_ = looping;
			this.f_119579_ = 0;
			this.f_119573_ = volume;
			this.targetVolume = volume;
			this.stopWhenSilent = stopWhenSilent;
			this.f_119574_ = 1.0F;
			this.f_119582_ = false;
			this.f_119580_ = SoundInstance.Attenuation.LINEAR;
		}

		protected void setTargetVolume(float targetVolume) {
			this.targetVolume = Mth.m_14036_(targetVolume, 0.0F, 1.0F);
		}

		protected void forceStop() {
			m_119609_();
		}

		protected void moveTo(double x, double y, double z) {
			this.f_119575_ = x;
			this.f_119576_ = y;
			this.f_119577_ = z;
		}

		protected void setSoundPitch(float pitch) {
			this.f_119574_ = Mth.m_14036_(pitch, 0.42F, 1.18F);
		}

		protected void setRelativeNoAttenuation() {
			this.f_119582_ = true;
			this.f_119580_ = SoundInstance.Attenuation.NONE;
		}

		protected float currentVolume() {
			return this.f_119573_;
		}

		@Override
		public void m_7788_() {
			float adjustedTarget = targetVolume * AuraClientAudioSettings.songs();
			// Each call closes 12 percent of the gap to the target scaled by
			// AuraClientAudioSettings.songs().
			this.f_119573_ += (adjustedTarget - this.f_119573_) * 0.12F;
			// Checks the unscaled target, so a low songs() setting alone never stops the sound.
			if (stopWhenSilent && targetVolume <= 0.0F && f_119573_ <= 0.01F) {
				m_119609_();
			}
		}

		@Override
		public boolean m_7784_() {
			return true;
		}
	}

	/**
	 * Wraps a ManagedSound for a fixed lifetime: full volume, then a linear fade to zero, after
	 * which stopWhenSilent ends the sound and dead becomes true.
	 */
	private static final class TimedSound {
		private final ManagedSound sound;
		private final int activeTicks;
		private final int fadeTicks;
		private final float startVolume;
		private int age;

		private TimedSound(ManagedSound sound, int activeTicks, int fadeTicks) {
			this.sound = sound;
			this.activeTicks = activeTicks;
			this.fadeTicks = Math.max(1, fadeTicks);
			// The fade starts from the volume given at construction.
			this.startVolume = sound.currentVolume();
		}

		private void tick() {
			age++;
			// With activeTicks 100 and fadeTicks 80 the fade runs from age 20 to 100; fadeStart is
			// at least 1.
			int fadeStart = Math.max(1, activeTicks - fadeTicks);
			if (age >= fadeStart) {
				float progress = Mth.m_14036_((age - fadeStart) / (float)fadeTicks, 0.0F, 1.0F);
				sound.setTargetVolume(startVolume * (1.0F - progress));
			}
		}

		private void stop() {
			sound.forceStop();
		}

		private boolean dead() {
			return sound.m_7801_();
		}
	}

	/**
	 * Looping stair track played listener-relative with no attenuation and repositioned onto the
	 * player each tick by follow.
	 */
	private static final class StairPhonkSound extends ManagedSound {
		private StairPhonkSound(LocalPlayer player, float volume) {
			super(AuraMonsterModSounds.PHONK_STAIRS_LOOP.get(), SoundSource.MASTER, player.m_20185_(), player.m_20186_(), player.m_20189_(), true, volume);
			this.f_119580_ = SoundInstance.Attenuation.NONE;
			this.f_119582_ = true;
		}

		private void follow(LocalPlayer player) {
			this.f_119575_ = player.m_20185_();
			this.f_119576_ = player.m_20186_();
			this.f_119577_ = player.m_20189_();
		}
	}
}
