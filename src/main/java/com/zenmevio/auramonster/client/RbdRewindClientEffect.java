/*
 * Narrows the field of view by up to 6.5% for a timed effect. It fades in over the first 18% of
 * the duration and out over the last 8 ticks.
 */
package com.zenmevio.auramonster.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class RbdRewindClientEffect {
	private static int ticks;
	private static int totalTicks;

	private RbdRewindClientEffect() {
	}

	public static void start(int duration) {
		// Overlapping starts keep the longer duration instead of restarting.
		ticks = Math.max(ticks, duration);
		totalTicks = Math.max(totalTicks, duration);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ticks <= 0)
			return;
		ticks--;
		if (ticks <= 0)
			totalTicks = 0;
	}

	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov event) {
		if (ticks <= 0 || totalTicks <= 0)
			return;

		// age runs from 0 to 1 over the effect. With totalTicks 50 and ticks 45, age is 0.1,
		// fadeIn is about 0.556 and fadeOut is 1, so the FOV is multiplied by about 0.964.
		float age = 1.0F - ((float) ticks / (float) Math.max(1, totalTicks));
		float fadeIn = Mth.m_14036_(age / 0.18F, 0.0F, 1.0F);
		float fadeOut = Mth.m_14036_(ticks / 8.0F, 0.0F, 1.0F);
		float strength = fadeIn * fadeOut;
		event.setFOV(event.getFOV() * (1.0 - 0.065 * strength));
	}
}
