/*
 * Holds the client-side state of one active domain and derives fog, sound, music and particle
 * effects from it. update() stores the center, radius and tuning values, clamping each, and renews
 * a 12-tick lease. tick() spends that lease, so the state lapses if updates stop arriving. Query
 * methods combine the local player's position with the counters. Dread comes from time spent
 * inside plus a rabbit kill count above a threshold, while redness comes only from kills.
 */
package com.zenmevio.auramonster.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class AlShamakClientEffects {
	/**
	 * Fog never closes in nearer than 1.5 blocks while it is active.
	 */
	private static final float MIN_SAFE_FOG_DISTANCE = 1.5F;
	private static Vec3 center;
	private static double radius;
	private static double fogRadius;
	private static int fogTicks;
	private static int domainTick;
	private static int openTicks;
	/**
	 * Refreshed to 12 on every update; the domain counts as active while this value is positive.
	 */
	private static int activeTicks;
	private static int entryTicks;
	private static int insideTicks;
	private static int rabbitKills;
	private static int rabbitDreadStartKills;
	private static int rabbitRedStartKills;
	/**
	 * Mutes sound independently of the lease, and keeps the domain state from clearing until it
	 * reaches zero.
	 */
	private static int deathQuietTicks;
	private static float muffle;
	private static int dreadTicks;
	private static float dreadMuffle;
	private static float dreadMusicVolume;
	private static float rabbitDreadScale;
	private static float dreadPitchDrop;
	private static float dreadPitchWobble;
	private static float outsideMuffle;
	private static float parallax;
	private AlShamakClientEffects() {}

	public static void update(double x, double y, double z, double domainRadius, double targetFogRadius, int tick, int openingTicks, int expandTicks, int killedRabbits, int dreadStartKills, int redStartKills, int quietTicks, float soundMuffle, int insideDreadTicks, float insideDreadMuffle, float insideDreadMusicVolume, float killedRabbitDreadScale, float insideDreadPitchDrop, float insideDreadPitchWobble, float outsideSoundMuffle, float wallParallax) {
		Vec3 next = new Vec3(x, y, z);
		// A squared distance above 9 means the center moved more than 3 blocks. When that happens,
		// or when the lease had expired, the fog entry and dread counters restart.
		if (center == null || center.m_82557_(next) > 9 || activeTicks <= 0) {
			entryTicks = 0;
			insideTicks = 0;
		}
		center = next;
		radius = Math.max(1D, domainRadius);
		fogRadius = Math.max(0.25D, targetFogRadius);
		domainTick = Math.max(0, tick);
		openTicks = Math.max(1, openingTicks);
		fogTicks = Math.max(1, expandTicks);
		rabbitKills = Math.max(0, killedRabbits);
		rabbitDreadStartKills = Math.max(0, dreadStartKills);
		rabbitRedStartKills = Math.max(0, redStartKills);
		activeTicks = 12;
		// Taking the larger value means a shorter quiet request never cuts off a longer one that
		// is still running.
		deathQuietTicks = Math.max(deathQuietTicks, quietTicks);
		muffle = Mth.m_14036_(soundMuffle, 0F, 1F);
		dreadTicks = Math.max(1, insideDreadTicks);
		dreadMuffle = Mth.m_14036_(insideDreadMuffle, 0F, 1F);
		dreadMusicVolume = Mth.m_14036_(insideDreadMusicVolume, 0F, 1F);
		rabbitDreadScale = Mth.m_14036_(killedRabbitDreadScale, 0F, 0.25F);
		dreadPitchDrop = Mth.m_14036_(insideDreadPitchDrop, 0F, 0.5F);
		dreadPitchWobble = Mth.m_14036_(insideDreadPitchWobble, 0F, 0.3F);
		outsideMuffle = Mth.m_14036_(outsideSoundMuffle, 0F, 1F);
		parallax = Mth.m_14036_(wallParallax, 0F, 5F);
	}

	public static void tick() {
		if (activeTicks > 0) {
			activeTicks--;
			entryTicks++;
			domainTick++;
			if (localInside()) {
				insideTicks++;
				spawnSnow();
			}
		}
		if (deathQuietTicks > 0) deathQuietTicks--;
		// State clears only after both the lease and the quiet period have run out. fogRadius and
		// the tuning values are left in place.
		if (activeTicks <= 0 && deathQuietTicks <= 0) {
			center = null;
			radius = 0D;
			entryTicks = 0;
			insideTicks = 0;
			rabbitKills = 0;
			rabbitDreadStartKills = 0;
			rabbitRedStartKills = 0;
		}
	}

	public static void clear() {
		center = null;
		radius = 0D;
		fogRadius = 0D;
		activeTicks = 0;
		entryTicks = 0;
		insideTicks = 0;
		rabbitKills = 0;
		rabbitDreadStartKills = 0;
		rabbitRedStartKills = 0;
		deathQuietTicks = 0;
	}

	/**
	 * Returns 0 when the domain is inactive or the player is outside it. Otherwise the entry
	 * progress is smoothstepped and used to lerp from a floor to fogRadius; the floor grows from
	 * 0.35 to 0.7 as the domain opens. For example, with entryTicks 20, fogTicks 40, a fully open
	 * domain and fogRadius 8, the end is 0.7 + 0.5 × 7.3 = 4.35.
	 */
	public static float fogEnd(float farPlaneDistance) {
		if (activeTicks <= 0 || !localInside()) return 0F;
		float entry = Mth.m_14036_((float) entryTicks / Math.max(1, fogTicks), 0F, 1F);
		float open = Mth.m_14036_((float) domainTick / Math.max(1, openTicks), 0F, 1F);
		float eased = entry * entry * (3F - 2F * entry);
		float floor = 0.35F + open * 0.35F;
		float end = Mth.m_14179_(eased, floor, (float) fogRadius);
		return Math.min(farPlaneDistance, Math.max(MIN_SAFE_FOG_DISTANCE, end));
	}

	/**
	 * Fog starts at 16% of its end distance; an end of 4.35 gives a start of about 0.70.
	 */
	public static float fogStart(float end) {
		return Math.max(0F, end * 0.16F);
	}

	public static float soundMultiplier(SoundInstance sound) {
		if (sound == null) return 1F;
		SoundSource source = sound.m_8070_();
		if (source == SoundSource.RECORDS || source == SoundSource.MUSIC || source == SoundSource.MASTER) return 1F;
		// This death-quiet muffle applies even when no domain is active, but it comes after the
		// music, records and master exemption.
		if (deathQuietTicks > 0) return 0.16F;
		if (activeTicks <= 0) return 1F;
		boolean inside = localInside();
		boolean soundInside = pointInside(sound.m_7772_(), sound.m_7780_(), sound.m_7778_(), 1.5D);
		// A listener outside the domain hears sounds from inside it, with a 1.5-block pad, cut
		// hard. Fade drops linearly to zero at twice the radius beyond the edge. With radius 10, a
		// player 5 blocks out and outsideMuffle 1, fade is 0.75 and the result is 0.35 × 0.42 ≈
		// 0.148.
		if (!inside && soundInside) {
			double distance = localDistanceOutside();
			double fade = Mth.m_14008_(1D - distance / Math.max(1D, radius * 2D), 0D, 1D);
			return (float) (outsideMuffle * 0.35D * Math.max(0.04D, fade * fade * fade));
		}
		if (!inside) return 1F;
		float open = Mth.m_14036_((float) domainTick / Math.max(1, openTicks), 0F, 1F);
		float strength = Mth.m_14036_(0.45F + open * 0.55F, 0F, 1F);
		float dread = Mth.m_14036_(insideDread(), 0F, 1F);
		// Muffle strength grows from 0.45 to 1 as the domain opens. The result then lerps toward
		// dreadMuffle as dread, clamped to at most 1, increases.
		return Mth.m_14179_(dread, Mth.m_14179_(strength, 1F, muffle), dreadMuffle);
	}

	public static float pitchMultiplier(SoundInstance sound) {
		if (sound == null || activeTicks <= 0) return 1F;
		SoundSource source = sound.m_8070_();
		if (source == SoundSource.RECORDS || source == SoundSource.MUSIC || source == SoundSource.MASTER) return 1F;
		boolean playerInside = localInside();
		if (!playerInside) return 1F;
		float dread = insideDread();
		if (dread <= 0F) return 1F;
		// The phase mixes domain time with the sound's x and z, so sources at different spots
		// wobble out of step. The final pitch is clamped to the range 0.55 to 1.18.
		float phase = (float) ((domainTick + sound.m_7772_() * 1.7 + sound.m_7778_() * 1.1) * 0.19);
		float wobble = Mth.m_14031_(phase) * dreadPitchWobble * dread;
		return Mth.m_14036_(1F - dreadPitchDrop * dread + wobble, 0.55F, 1.18F);
	}

	public static float musicDread() {
		return activeTicks > 0 && localInside() ? insideDread() : 0F;
	}

	public static float musicPitchDrop() { return dreadPitchDrop; }

	public static float musicPitchWobble() { return dreadPitchWobble; }

	public static float musicVolumeMultiplier() {
		float dread = musicDread();
		float volume = Mth.m_14179_(Mth.m_14036_(dread, 0F, 1F), 1F, dreadMusicVolume);
		// Dread above 1 keeps lowering the volume past the lerp; dread 2 divides it by 1.28. The
		// floor is 0.04.
		if (dread > 1F) volume *= 1F / (1F + (dread - 1F) * 0.28F);
		return Mth.m_14036_(volume, 0.04F, 1F);
	}

	public static float wallParallax() {
		return activeTicks > 0 && localInside() ? parallax : 0F;
	}

	public static boolean active() { return activeTicks > 0; }
	public static Vec3 domainCenter() { return activeTicks > 0 ? center : null; }
	public static double domainRadius() { return activeTicks > 0 ? radius : 0D; }
	public static float snowRedness() {
		if (activeTicks <= 0 || !localInside()) return 0F;
		// Redness never exceeds 0.58.
		return Mth.m_14036_(redDread() * 0.62F, 0F, 0.58F);
	}
	public static float bloodSeaStrength() {
		float redness = snowRedness();
		// The curve smoothsteps from redness 0.28 up to the 0.58 cap, so the sea only reaches full
		// strength at maximum redness; a redness of 0.43 gives 0.5.
		float t = Mth.m_14036_((redness - 0.28F) / 0.30F, 0F, 1F);
		return t * t * (3F - 2F * t);
	}

	private static boolean localInside() {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		return player != null && pointInside(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0D);
	}

	/**
	 * Tests a vertical cylinder of radius plus pad, whose half-height is radius + 5 + pad measured
	 * around the center's y.
	 */
	private static boolean pointInside(double x, double y, double z, double pad) {
		if (center == null || radius <= 0D) return false;
		double dx = x - center.f_82479_;
		double dz = z - center.f_82481_;
		double r = radius + pad;
		return dx * dx + dz * dz <= r * r && Math.abs(y - center.f_82480_) <= radius + 5D + pad;
	}

	private static double localDistanceOutside() {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// When there is no player or no center, the full radius is reported as the distance.
		if (player == null || center == null) return radius;
		double dx = player.m_20185_() - center.f_82479_;
		double dz = player.m_20189_() - center.f_82481_;
		return Math.max(0D, Math.sqrt(dx * dx + dz * dz) - radius);
	}

	private static float insideDread() {
		// The time term adds at most 0.35, but the rabbit term has no upper bound, so the sum can
		// exceed 1; callers clamp it or use the excess.
		return timeDread() * 0.35F + rabbitDread();
	}

	private static float timeDread() {
		float t = Mth.m_14036_((float) insideTicks / Math.max(1, dreadTicks), 0F, 1F);
		return t * t * (3F - 2F * t);
	}

	private static float rabbitDread() {
		float kills = Math.max(0F, rabbitKills - rabbitDreadStartKills);
		// Past 100 kills beyond the start, growth follows a square root; 200 kills over the start
		// counts as 100 + 10 × 6 = 160.
		float slowed = kills <= 100F ? kills : 100F + (float) Math.sqrt(kills - 100F) * 6F;
		return slowed * rabbitDreadScale * 1.25F;
	}

	private static float redDread() {
		float kills = Math.max(0F, rabbitKills - rabbitRedStartKills);
		// Approaches 1 and saturates; 150 kills over the start gives 1 − e⁻¹ ≈ 0.63.
		return 1F - (float) Math.exp(-kills / 150F);
	}

	private static void spawnSnow() {
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		if (mc.f_91073_ == null || player == null || center == null) return;
		// Snow waits until the domain has been open for openTicks or 80 ticks, whichever is
		// shorter.
		if (domainTick < Math.min(openTicks, 80)) return;
		// A radius of 10 gives 58 + 32 = 90 particles per tick, and the count tops out at 130.
		int count = 58 + (int) Math.min(72D, radius * 3.2D);
		double localRadius = Math.min(radius, 24D);
		for (int i = 0; i < count; i++) {
			double x = player.m_20185_();
			double z = player.m_20189_();
			// Each particle gets up to six tries to land inside the domain within 24 blocks of the
			// player; if every try misses, it falls back to the player's own x and z.
			for (int attempt = 0; attempt < 6; attempt++) {
				double angle = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2D;
				double dist = Math.sqrt(mc.f_91073_.f_46441_.m_188500_()) * localRadius;
				double nx = player.m_20185_() + Math.cos(angle) * dist;
				double nz = player.m_20189_() + Math.sin(angle) * dist;
				if (pointInside(nx, player.m_20186_(), nz, 0D)) {
					x = nx;
					z = nz;
					break;
				}
			}
			double y;
			double ceiling = center.f_82480_ + radius + 2D;
			// In 84% of cases the particle spawns 5 to 19 blocks above the player, capped at the
			// domain ceiling; otherwise it is spread upward from one block above the center.
			if (mc.f_91073_.f_46441_.m_188500_() < 0.84D) {
				y = Math.min(ceiling, player.m_20186_() + 5D + mc.f_91073_.f_46441_.m_188500_() * 14D);
			} else {
				y = center.f_82480_ + 1D + mc.f_91073_.f_46441_.m_188500_() * Math.max(3D, radius + 3D);
			}
			double driftX = (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.026D;
			double driftZ = (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.026D;
			// Every flake falls at a speed between 0.045 and 0.1 per tick, with a small sideways
			// drift.
			double fall = -0.045D - mc.f_91073_.f_46441_.m_188500_() * 0.055D;
			mc.f_91073_.m_7106_(ParticleTypes.f_175821_, x, y, z, driftX, fall, driftZ);
		}
	}
}
