/*
 * Swaps the whole sky render for RbdTabooSkyRenderer while the taboo or the Gospel haze sky is
 * active. Two HEAD injections on renderSky each cancel the vanilla sky after drawing their own
 * version.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.client.RbdTabooSkyRenderer;
import com.zenmevio.auramonster.client.screens.GospelHazeOverlay;
import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Подменяет небо, пока активно небо табу РБД или дымки Госпела.
 */
@Mixin(LevelRenderer.class)
public class RbdTabooSkyMixin {
	@Inject(method = "renderSky", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$renderTabooSky(PoseStack poseStack, Matrix4f projectionMatrix, float partialTicks,
			Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
		if (!TabooOverlay.skyActive())
			return;
		// setupFog is handed on, so the custom renderer can apply the level's fog setup itself.
		RbdTabooSkyRenderer.render(poseStack, projectionMatrix, partialTicks, camera, setupFog);
		ci.cancel();
	}

	@Inject(method = "renderSky", at = @At("HEAD"), cancellable = true)
	private void aura_monster_ct$renderGospelSky(PoseStack poseStack, Matrix4f projectionMatrix, float partialTicks,
			Camera camera, boolean isFoggy, Runnable setupFog, CallbackInfo ci) {
		// If an earlier handler on renderSky already cancelled it, such as the taboo sky, the
		// Gospel sky is not drawn on top.
		if (ci.isCancelled() || !GospelHazeOverlay.skyActive())
			return;
		RbdTabooSkyRenderer.renderGospel(poseStack, projectionMatrix, partialTicks, camera, setupFog);
		ci.cancel();
	}
}
