/*
 * Applies a black-hole post-processing shader while a ShadowOrbEntity in mode "UL" is within 48
 * blocks of the local player, and removes it once none is found. onClientTick runs at the end of
 * each client tick, counts in activeTicks how long an orb has been present, and calls loadShader
 * at fixed ticks. shaderApplied records whether a load has been queued. Shader changes go onto the
 * client thread through execute.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class UlShamakShaderHandler {

	private static final ResourceLocation SHADER = new ResourceLocation("aura_monster_ct", "shaders/post/ul_shamak_blackhole.json");
	/**
	 * Set as soon as a load is queued, before the queued task actually runs.
	 */
	private static boolean shaderApplied;
	private static int activeTicks;

	private UlShamakShaderHandler() {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;

		Minecraft mc = Minecraft.m_91087_();
		boolean hasBlackhole = activeBlackhole(mc) != null;
		
		if (hasBlackhole) {
			activeTicks++;
			// The first load waits 24 ticks. The shader is then loaded again at ticks 30, 40 and
			// every multiple of 80 (80, 160, ...), and each of these loads clears the current
			// effect first.
			if (activeTicks >= 24 && (!shaderApplied || activeTicks == 30 || activeTicks == 40 || activeTicks % 80 == 0)) {
				loadShader(mc);
			}
		} else if (shaderApplied) {
			activeTicks = 0;
			// Clears the post effect once no orb is found and resets the counter, so the 24-tick
			// delay applies again next time.
			mc.execute(mc.f_91063_::m_109086_);
			shaderApplied = false;
		} else {
			activeTicks = 0;
		}
	}

	private static void loadShader(Minecraft mc) {
		mc.execute(() -> {
			if (mc.f_91063_.m_109149_() != null)
				mc.f_91063_.m_109086_();
			mc.f_91063_.m_109128_(SHADER);
		});
		shaderApplied = true;
	}

	/**
	 * Returns the orb whose UUID string matches the player's stored ulShamakOrbUUID as soon as it
	 * is seen; otherwise it returns the orb with the smallest squared distance to the player. It
	 * returns null when there is no level, no player or no matching orb. Missing player variables
	 * count as no stored UUID.
	 */
	private static ShadowOrbEntity activeBlackhole(Minecraft mc) {
		if (mc.f_91073_ == null || mc.f_91074_ == null)
			return null;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(mc.f_91074_);
		String own = vars == null ? "" : vars.ulShamakOrbUUID;
		ShadowOrbEntity nearest = null;
		double best = Double.MAX_VALUE;
		AABB area = mc.f_91074_.m_20191_().m_82400_(48D);
		for (Entity entity : mc.f_91073_.m_6249_(null, area,
				e -> e instanceof ShadowOrbEntity orb && "UL".equals(orb.getMode()))) {
			ShadowOrbEntity orb = (ShadowOrbEntity) entity;
			if (own != null && !own.isEmpty() && own.equals(orb.m_20149_()))
				return orb;
			double dist = orb.m_20280_(mc.f_91074_);
			if (dist < best) {
				best = dist;
				nearest = orb;
			}
		}
		return nearest;
	}
}
