/*
 * Reshapes the fog after vanilla setupFog has applied its values. The RBD taboo fog takes priority
 * over Al-Shamak's fog, and each is active only when its fogEnd is positive.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.client.AlShamakClientEffects;
import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Туман: слепота РБД, иначе чёрный туман Аль-Шамака.
 */
@Mixin(FogRenderer.class)
public class RbdBlindnessFogMixin {
	@Inject(method = "setupFog", at = @At("TAIL"))
	private static void aura_monster_ct$rbdBlindnessView(Camera camera, FogRenderer.FogMode fogMode,
			float farPlaneDistance, boolean nearFog, float partialTicks, CallbackInfo ci) {
		float rbdEnd = TabooOverlay.fogEnd(camera, farPlaneDistance);
		// A positive end means the RBD fog is active. Its values replace vanilla outright, even
		// when they are farther than vanilla's.
		if (rbdEnd > 0.0F) {
			float rbdStart = TabooOverlay.fogStart(farPlaneDistance);
			if (fogMode == FogRenderer.FogMode.FOG_SKY) {
				RenderSystem.setShaderFogStart(0.0F);
				// Sky fog starts at the eye and ends at 80% of the RBD end; an end of 10 gives 8.
				RenderSystem.setShaderFogEnd(rbdEnd * 0.8F);
			} else {
				// Without a start from the overlay, the start is 18% of the end with a floor of
				// 0.25. An end of 10 gives 1.8, and an end of 1 gives 0.25.
				RenderSystem.setShaderFogStart(rbdStart <= 0.0F ? Math.max(0.25F, rbdEnd * 0.18F) : rbdStart);
				RenderSystem.setShaderFogEnd(rbdEnd);
			}
			// Returning here keeps Al-Shamak's black colour and limits off the RBD fog.
			return;
		}

		float end = AlShamakClientEffects.fogEnd(farPlaneDistance);
		if (end <= 0.0F)
			return;

		// These are the vanilla values just set by setupFog, because this runs at TAIL.
		float vanillaStart = RenderSystem.getShaderFogStart();
		float vanillaEnd = RenderSystem.getShaderFogEnd();
		RenderSystem.setShaderFogColor(0.0F, 0.0F, 0.0F);
		if (fogMode == FogRenderer.FogMode.FOG_SKY) {
			RenderSystem.setShaderFogStart(0.0F);
			// The Al-Shamak sky fog never ends nearer than vanilla's. With a vanilla end of 10 and
			// an end of 20 it becomes 14.4.
			RenderSystem.setShaderFogEnd(Math.max(vanillaEnd, end * 0.72F));
		} else {
			// The end is never pulled nearer than vanilla's. With a vanilla end of 12 and an end
			// of 20 it is 20, and with a vanilla end of 30 it stays 30.
			float safeEnd = Math.max(vanillaEnd, end);
			// The start likewise never drops below the vanilla start.
			RenderSystem.setShaderFogStart(Math.max(vanillaStart, AlShamakClientEffects.fogStart(safeEnd)));
			RenderSystem.setShaderFogEnd(safeEnd);
		}
	}
}
