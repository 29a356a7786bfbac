/*
 * Draws a translucent magenta tint over the surface blocks inside a disc around the beam center
 * that UlMinyaOverlay reports, once per frame after translucent blocks are rendered. The disc's
 * radius and opacity grow with the overlay's tint progress, and columns nearer the center get
 * stronger alpha. render sets up blend state and walks every column in the bounding square. For
 * each column, topBlock finds the surface block and blockTint emits a top face plus four fainter
 * sides through side. All quads collect in one buffer that is uploaded at the end, and depth
 * writes and culling are restored only after that upload.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.client.screens.UlMinyaOverlay;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class UlMinyaBlockTintRenderer {

	private UlMinyaBlockTintRenderer() {}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// Only this stage draws, so the tint lies over translucent geometry and is not drawn once
		// per stage.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
			return;

		float progress = UlMinyaOverlay.blockTintProgress();
		// Near-zero progress returns before any setup, which skips the whole block scan.
		if (progress <= 0.01F)
			return;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (level == null)
			return;

		Vec3 center = UlMinyaOverlay.beamCenter();
		// The radius is at least 4 whatever the balance value is. Example: with a value of 10,
		// progress 0.5 gives 10 * (0.32 + 0.45) = 7.7, and progress 1 gives 12.2, which is clamped
		// to 11.8 (1.18 times the maximum).
		double maxRadius = Math.max(4D, AuraBalance.get("ulminya.shockwave_radius"));
		double radius = Mth.m_14008_(maxRadius * (0.32D + progress * 0.90D), 1D, maxRadius * 1.18D);
		// Overall opacity scales linearly with progress and is capped at 0.78.
		float alpha = Mth.m_14036_(0.78F * progress, 0F, 0.78F);
		Vec3 cam = event.getCamera().m_90583_();
		PoseStack pose = event.getPoseStack();

		pose.m_85836_();
		// Vertices are given in world coordinates, so the pose is shifted by the negated camera
		// position. The push above and the pop at the end keep this shift from reaching later
		// rendering.
		pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		// With depth writes off, the translucent overlay does not hide what lies behind it, and
		// with culling off the faces show from both sides.
		RenderSystem.depthMask(false);
		RenderSystem.setShader(GameRenderer::m_172811_);

		Matrix4f matrix = pose.m_85850_().m_252922_();
		BufferBuilder builder = Tesselator.m_85913_().m_85915_();
		builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

		int minX = Mth.m_14107_(center.f_82479_ - radius);
		int maxX = Mth.m_14107_(center.f_82479_ + radius);
		int minZ = Mth.m_14107_(center.f_82481_ - radius);
		int maxZ = Mth.m_14107_(center.f_82481_ + radius);
		// The surface search covers 4 blocks above to 8 blocks below the center's height, and
		// columns with no solid block in that band are skipped.
		int topY = Mth.m_14107_(center.f_82480_ + 4D);
		int bottomY = Mth.m_14107_(center.f_82480_ - 8D);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				double dx = x + 0.5D - center.f_82479_;
				double dz = z + 0.5D - center.f_82481_;
				// Distance is measured from each block's center, so the drawn shape is a disc
				// rather than the square the loop bounds cover.
				double dist = Math.sqrt(dx * dx + dz * dz);
				if (dist > radius)
					continue;

				BlockPos top = topBlock(level, pos, x, z, topY, bottomY);
				if (top == null)
					continue;

				// edge is 1 at the center and 0 at the rim. Example with alpha 0.39: the center
				// gives 255 * 0.39 * 1.0 ≈ 99, and the rim gives 255 * 0.39 * 0.44 ≈ 43.
				float edge = (float) Mth.m_14008_(1D - dist / Math.max(1D, radius), 0D, 1D);
				int a = Mth.m_14045_((int) (255F * alpha * (0.44F + edge * 0.56F)), 0, 210);
				// Nearly invisible faces are dropped, which saves their vertices.
				if (a <= 2)
					continue;
				blockTint(builder, matrix, top, a);
			}
		}

		BufferUploader.m_231202_(builder.m_231175_());
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		pose.m_85849_();
	}

	/**
	 * Scans down from topY to bottomY and returns the first block that is not air and has a
	 * non-empty collision shape, or null if none is found. The result is an immutable copy, so
	 * later reuse of the shared mutable position does not change it.
	 */
	private static BlockPos topBlock(ClientLevel level, BlockPos.MutableBlockPos pos, int x, int z, int topY, int bottomY) {
		for (int y = topY; y >= bottomY; y--) {
			pos.m_122178_(x, y, z);
			BlockState state = level.m_8055_(pos);
			if (state.m_60795_())
				continue;
			if (!state.m_60812_(level, pos).m_83281_())
				return pos.m_7949_();
		}
		return null;
	}

	/**
	 * The top face sits slightly above the block's top (+1.018) so it draws over the block's own
	 * face, and the sides start 0.03 above the block's bottom. Side alpha is 45% of the top's
	 * alpha, so 99 gives 44.
	 */
	private static void blockTint(BufferBuilder b, Matrix4f m, BlockPos pos, int alpha) {
		float x0 = pos.m_123341_();
		float x1 = pos.m_123341_() + 1F;
		float y0 = pos.m_123342_() + 0.03F;
		float y1 = pos.m_123342_() + 1.018F;
		float z0 = pos.m_123343_();
		float z1 = pos.m_123343_() + 1F;
		int sideA = Math.max(0, (int) (alpha * 0.45F));

		b.m_252986_(m, x0, y1, z0).m_6122_(255, 54, 205, alpha).m_5752_();
		b.m_252986_(m, x0, y1, z1).m_6122_(255, 54, 205, alpha).m_5752_();
		b.m_252986_(m, x1, y1, z1).m_6122_(255, 54, 205, alpha).m_5752_();
		b.m_252986_(m, x1, y1, z0).m_6122_(255, 54, 205, alpha).m_5752_();

		side(b, m, x0, y0, z0, x1, y1, z0, sideA);
		side(b, m, x1, y0, z1, x0, y1, z1, sideA);
		side(b, m, x0, y0, z1, x0, y1, z0, sideA);
		side(b, m, x1, y0, z0, x1, y1, z1, sideA);
	}

	/**
	 * Builds a vertical quad between the bottom corners (ax, az) and (bx, bz), spanning ay to by,
	 * in a slightly darker magenta than the top. Alpha of 2 or less emits nothing.
	 */
	private static void side(BufferBuilder b, Matrix4f m, float ax, float ay, float az, float bx, float by, float bz, int alpha) {
		if (alpha <= 2)
			return;
		b.m_252986_(m, ax, ay, az).m_6122_(255, 42, 190, alpha).m_5752_();
		b.m_252986_(m, bx, ay, bz).m_6122_(255, 42, 190, alpha).m_5752_();
		b.m_252986_(m, bx, by, bz).m_6122_(255, 42, 190, alpha).m_5752_();
		b.m_252986_(m, ax, by, az).m_6122_(255, 42, 190, alpha).m_5752_();
	}
}
