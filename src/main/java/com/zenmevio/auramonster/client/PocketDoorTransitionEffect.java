/*
 * Narrows the field of view by up to 4.5% for a short timed transition, easing in over the first 5
 * ticks and out over the last 9 with a smoothstep curve.
 */
package com.zenmevio.auramonster.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class PocketDoorTransitionEffect {
	private static int ticks;
	private static int totalTicks;

	private PocketDoorTransitionEffect() {
	}

	public static void start(int duration, boolean intoPocket) {
		// Durations of zero or less still run for one tick.
		int next = Math.max(1, duration);
		ticks = Math.max(ticks, next);
		totalTicks = Math.max(totalTicks, next);
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ticks <= 0)
			return;
		ticks--;
		if (ticks <= 0)
			totalTicks = 0;
	}

	@SubscribeEvent
	public static void fov(ViewportEvent.ComputeFov event) {
		if (ticks <= 0 || totalTicks <= 0)
			return;
		event.setFOV(event.getFOV() * (1.0 - 0.045 * strength()));
	}

	/**
	 * Taking the smaller of the two fades keeps short runs from reaching full strength. With
	 * totalTicks 20 and ticks 18, elapsed 2 gives smooth(0.4) = 0.352 and fadeOut is 1, so the FOV
	 * is multiplied by about 0.984.
	 */
	private static float strength() {
		int elapsed = totalTicks - ticks;
		float fadeIn = smooth(elapsed / 5.0F);
		float fadeOut = smooth(ticks / 9.0F);
		return Mth.m_14036_(Math.min(fadeIn, fadeOut), 0.0F, 1.0F);
	}

	/**
	 * Smoothstep 3v² − 2v³ on the clamped input, which gives 0 at 0, 0.5 at 0.5 and 1 at 1.
	 */
	private static float smooth(float value) {
		value = Mth.m_14036_(value, 0.0F, 1.0F);
		return value * value * (3.0F - 2.0F * value);
	}
}
