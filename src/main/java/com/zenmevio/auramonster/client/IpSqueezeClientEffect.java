/*
 * Briefly narrows the field of view after start is called, scaling it down by up to strength, with
 * a short fade-in and fade-out over the remaining ticks.
 */
package com.zenmevio.auramonster.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class IpSqueezeClientEffect {
	private static int ticks;
	private static int totalTicks;
	private static float strength;

	private IpSqueezeClientEffect() {
	}

	/**
	 * Overlapping calls do not restart or add together; each value keeps the larger of the old and
	 * new.
	 */
	public static void start(int duration, float amount) {
		ticks = Math.max(ticks, duration);
		totalTicks = Math.max(totalTicks, duration);
		strength = Math.max(strength, amount);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ticks <= 0)
			return;
		ticks--;
		if (ticks <= 0) {
			totalTicks = 0;
			strength = 0.0F;
		}
	}

	@SubscribeEvent
	public static void onFov(ViewportEvent.ComputeFov event) {
		if (ticks <= 0 || totalTicks <= 0 || strength <= 0.0F)
			return;
		// With totalTicks 10 and strength 0.2, fadeIn is 1/3 on the first frame and 1 from ticks
		// 8, and fadeOut is 0.5 at ticks 2. At full fade the FOV is multiplied by 0.8.
		float fadeIn = Mth.m_14036_((totalTicks - ticks + 1) / 3.0F, 0.0F, 1.0F);
		float fadeOut = Mth.m_14036_(ticks / 4.0F, 0.0F, 1.0F);
		event.setFOV(event.getFOV() * (1.0 - strength * fadeIn * fadeOut));
	}
}
