/*
 * Draws a flat, translucent, dark red disk just above the domain's center height after translucent
 * blocks have rendered. It draws only while AlShamakClientEffects reports a blood-sea strength
 * above 0.01 and an active domain wider than one block. Geometry is placed in world coordinates
 * and shifted by the camera position. Blending is turned on, while culling and depth writes are
 * turned off; depth writes and culling are restored afterward.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = AuraMonsterMod.MODID)
public final class AlShamakBloodSeaRenderer {
	private AlShamakBloodSeaRenderer() {}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
		float strength = AlShamakClientEffects.bloodSeaStrength();
		if (strength <= 0.01F) return;

		Vec3 center = AlShamakClientEffects.domainCenter();
		double radius = AlShamakClientEffects.domainRadius();
		// domainCenter() returns null and domainRadius() returns 0 once the domain lease has
		// expired, so this check covers an inactive domain.
		if (center == null || radius <= 1.0) return;

		Camera camera = event.getCamera();
		Vec3 cam = camera.m_90583_();
		PoseStack pose = event.getPoseStack();
		// This push is paired with the pop at the end of the method; the translation below moves
		// world coordinates into camera-relative space.
		pose.m_85836_();
		pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		// Depth writes are off so the translucent surface does not hide geometry drawn after it.
		RenderSystem.depthMask(false);
		RenderSystem.setShader(GameRenderer::m_172811_);

		Matrix4f matrix = pose.m_85850_().m_252922_();
		// The disk stays 1.15 blocks inside the domain edge, but its radius never drops below 1; a
		// radius of 10 gives 8.85.
		double surfaceRadius = Math.max(1.0D, radius - 1.15D);
		// The surface rises as strength grows: strength 0 sits 0.065 above center, and strength 1
		// sits 0.25 above it.
		float surfaceY = (float) (center.f_82480_ + 0.065D + strength * 0.185D);
		disk(matrix, (float) center.f_82479_, surfaceY, (float) center.f_82481_, surfaceRadius, strength);

		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		pose.m_85849_();
	}

	private static void disk(Matrix4f matrix, float cx, float y, float cz, double radius, float strength) {
		BufferBuilder builder = Tesselator.m_85913_().m_85915_();
		builder.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
		// Alpha scales with strength, with a brighter center than rim; at strength 0.5 the center
		// alpha is 108 and the edge alpha is 88.
		int centerAlpha = Mth.m_14045_((int) (strength * 217.0F), 0, 217);
		int edgeAlpha = Mth.m_14045_((int) (strength * 176.0F), 0, 176);
		builder.m_252986_(matrix, cx, y, cz).m_6122_(82, 0, 6, centerAlpha).m_5752_();
		int segments = 128;
		// The fan is one center vertex plus 129 rim vertices; the last rim vertex repeats the
		// angle 2π, which closes the circle.
		for (int i = 0; i <= segments; i++) {
			double angle = i * Math.PI * 2.0D / segments;
			float x = (float) (cx + Math.cos(angle) * radius);
			float z = (float) (cz + Math.sin(angle) * radius);
			builder.m_252986_(matrix, x, y, z).m_6122_(120, 0, 8, edgeAlpha).m_5752_();
		}
		BufferUploader.m_231202_(builder.m_231175_());
	}
}
