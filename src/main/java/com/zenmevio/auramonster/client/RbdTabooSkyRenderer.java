/*
 * Draws a replacement sky of a flat coloured disc overhead and three star layers whenever
 * TabooOverlay or GospelHazeOverlay reports its sky as active. Opacity follows the overlay's fade
 * value. In the taboo state it also replaces the fog colour and the terrain fog distances. The
 * disc and star geometry are built once into static vertex buffers and redrawn with per-call
 * colour and rotation. The caller's setupFog runnable is run after the layers are drawn.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.client.screens.GospelHazeOverlay;
import com.zenmevio.auramonster.client.screens.TabooOverlay;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class RbdTabooSkyRenderer {
	/**
	 * Built on first use and reused for every later call; its geometry never changes.
	 */
	private static VertexBuffer deepSkyBuffer;
	/**
	 * Holds the star layer last generated, keyed by amount and seed. A call with a different
	 * amount or seed regenerates it.
	 */
	private static VertexBuffer starBuffer;
	private static int starAmount;
	private static int starSeed;

	private RbdTabooSkyRenderer() {
	}

	public static void render(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera,
			Runnable setupFog) {
		if (!TabooOverlay.skyActive())
			return;
		FogRenderer.m_109017_();
		RenderSystem.defaultBlendFunc();
		float fade = TabooOverlay.skyFade();
		// OR-ing in 0xFF000000 forces full alpha, so fade alone sets how opaque the disc is.
		renderDeepSky(poseStack, projectionMatrix, 0xFF000000 | TabooOverlay.skyColor(), fade);
		renderStars(poseStack, projectionMatrix, 500, 1042, 90.0F, 360.0F, 0.0F, 0xFFFFFFFF, fade);
		renderStars(poseStack, projectionMatrix, 500, 10842, 90.0F, 360.0F, 0.0F, 0xFF646464, fade);
		renderStars(poseStack, projectionMatrix, 500, 1842, 90.0F, 360.0F, 0.0F, 0xFF640000, fade);
		setupFog.run();
	}

	public static void renderGospel(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera,
			Runnable setupFog) {
		if (!GospelHazeOverlay.skyActive())
			return;
		FogRenderer.m_109017_();
		RenderSystem.defaultBlendFunc();
		float fade = GospelHazeOverlay.skyFade();
		float travel = GospelHazeOverlay.skyTravel();
		renderDeepSky(poseStack, projectionMatrix, 0xFF07010D, fade);
		// travel turns each layer at its own rate, and the third layer turns the opposite way in
		// yaw, so the layers drift apart as travel changes.
		renderStars(poseStack, projectionMatrix, 700, 5505, 90.0F + travel, 330.0F + travel * 0.25F, 0.0F, 0xFFE8D7FF,
				fade);
		renderStars(poseStack, projectionMatrix, 360, 5517, 110.0F + travel * 1.35F, 305.0F, 0.0F, 0xFFB95CFF,
				fade * 0.85F);
		renderStars(poseStack, projectionMatrix, 220, 5529, 70.0F - travel * 0.75F, 28.0F, 0.0F, 0xFFFFC9F8,
				fade * 0.65F);
		setupFog.run();
	}

	@SubscribeEvent
	public static void computeFogColor(ViewportEvent.ComputeFogColor event) {
		if (!TabooOverlay.skyActive())
			return;
		event.setRed(TabooOverlay.skyRed());
		event.setGreen(TabooOverlay.skyGreen());
		event.setBlue(TabooOverlay.skyBlue());
	}

	@SubscribeEvent
	public static void renderFog(ViewportEvent.RenderFog event) {
		// Only terrain fog is changed; sky fog and other modes keep the vanilla values.
		if (!TabooOverlay.skyActive() || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN)
			return;
		float end = TabooOverlay.fogEnd(event.getCamera(), event.getFarPlaneDistance());
		// A non-positive end leaves the vanilla fog in place.
		if (end <= 0.0F)
			return;
		event.setNearPlaneDistance(TabooOverlay.fogStart(event.getFarPlaneDistance()));
		event.setFarPlaneDistance(end);
		event.setFogShape(FogShape.CYLINDER);
		// Forge applies the distances and shape set on this event only when it is cancelled.
		event.setCanceled(true);
	}

	private static void renderDeepSky(PoseStack poseStack, Matrix4f projectionMatrix, int color, float fade) {
		if (deepSkyBuffer == null) {
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
			RenderSystem.setShader(GameRenderer::m_172808_);
			BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
			buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85814_);
			buffer.m_5483_(0.0, 16.0, 0.0).m_5752_();
			// Nine rim points at 45° steps, where i = 8 repeats the 0° point, close a triangle fan
			// with radius 512 at height 16.
			for (int i = 0; i <= 8; i++) {
				// 0.017453292 is π/180, which converts degrees to radians.
				float angle = i * 45.0F * 0.017453292F;
				buffer.m_5483_(512.0F * Mth.m_14031_(angle), 16.0, 512.0F * Mth.m_14089_(angle)).m_5752_();
			}
			deepSkyBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
			deepSkyBuffer.m_85921_();
			deepSkyBuffer.m_231221_(buffer.m_231175_());
		} else {
			deepSkyBuffer.m_85921_();
		}
		RenderSystem.setShaderColor(red(color), green(color), blue(color), alpha(color) * fade);
		deepSkyBuffer.m_253207_(poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172808_());
		VertexBuffer.m_85931_();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	private static void renderStars(PoseStack poseStack, Matrix4f projectionMatrix, int amount, int seed, float yaw,
			float pitch, float roll, int color, float fade) {
		if (starBuffer == null || amount != starAmount || seed != starSeed) {
			starAmount = amount;
			starSeed = seed;
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
			RenderSystem.setShader(GameRenderer::m_172808_);
			BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
			buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
			RandomSource random = RandomSource.m_216335_(seed);
			// Points are sampled in a cube and dropped when outside the unit sphere or within 0.1
			// of the centre, so fewer than amount stars are usually produced.
			for (int i = 0; i < amount; i++) {
				float x = random.m_188501_() * 2.0F - 1.0F;
				float y = random.m_188501_() * 2.0F - 1.0F;
				float z = random.m_188501_() * 2.0F - 1.0F;
				float size = 0.15F + 0.1F * random.m_188501_();
				float dist = x * x + y * y + z * z;
				if (dist >= 1.0F || dist <= 0.01F)
					continue;
				// Multiplies by the inverse length to put each point on the unit sphere, then
				// scales it to radius 100.
				dist = 1.0F / Mth.m_14116_(dist);
				x *= dist;
				y *= dist;
				z *= dist;
				float vx = x * 100.0F;
				float vy = y * 100.0F;
				float vz = z * 100.0F;
				// These angles turn each quad to face the centre, and twist gives it a random spin
				// about that direction.
				float atanXZ = (float) Math.atan2(x, z);
				float sinXZ = Mth.m_14031_(atanXZ);
				float cosXZ = Mth.m_14089_(atanXZ);
				float atanY = (float) Math.atan2(Mth.m_14116_(x * x + z * z), y);
				float sinY = Mth.m_14031_(atanY);
				float cosY = Mth.m_14089_(atanY);
				float twist = (float) random.m_188500_() * 3.1415927F * 2.0F;
				float sinTwist = Mth.m_14031_(twist);
				float cosTwist = Mth.m_14089_(twist);
				// j = 0..3 gives corners (−s,−s), (−s,+s), (+s,+s), (+s,−s) for half-size s, which
				// is 0.15 to 0.25.
				for (int j = 0; j < 4; j++) {
					float sx = ((j & 2) - 1) * size;
					float sy = (((j + 1) & 2) - 1) * size;
					float px = sx * cosTwist - sy * sinTwist;
					float py = sy * cosTwist + sx * sinTwist;
					float pz = -px * cosY;
					float rx = pz * sinXZ - py * cosXZ;
					float ry = px * sinY;
					float rz = py * sinXZ + pz * cosXZ;
					buffer.m_5483_(vx + rx, vy + ry, vz + rz).m_5752_();
				}
			}
			// The previous GPU buffer is released before being replaced.
			if (starBuffer != null)
				starBuffer.close();
			starBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
			starBuffer.m_85921_();
			starBuffer.m_231221_(buffer.m_231175_());
		} else {
			starBuffer.m_85921_();
		}
		// Push and pop keep the layer's rotation from leaking into the caller's pose.
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
		RenderSystem.setShaderColor(red(color), green(color), blue(color), alpha(color) * fade);
		starBuffer.m_253207_(poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172808_());
		VertexBuffer.m_85931_();
		// Shader colour is reset so later draws are not tinted or faded.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		poseStack.m_85849_();
	}

	/**
	 * Each channel is read from packed ARGB and scaled to 0..1; for example 0xFF640000 gives red
	 * 100/255 ≈ 0.392.
	 */
	private static float red(int color) {
		return ((color >> 16) & 255) / 255.0F;
	}

	private static float green(int color) {
		return ((color >> 8) & 255) / 255.0F;
	}

	private static float blue(int color) {
		return (color & 255) / 255.0F;
	}

	private static float alpha(int color) {
		return ((color >>> 24) & 255) / 255.0F;
	}
}
