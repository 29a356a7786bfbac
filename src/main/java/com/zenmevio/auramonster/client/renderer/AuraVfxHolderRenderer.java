/*
 * Draws a flat portal panel for AuraVfxHolderEntity instances that PocketDoorPortalEngine.isMarker
 * accepts, turned by clientFacing() and animated by tick time. m_7392_ prepares the rotation and
 * time, then drawPortal draws three immediate batches in turn: an opaque frame, a translucent void
 * with drifting motes and bands, and an additively blended rim. Every shape goes through rect, and
 * the layers stack in z from 0.010 to 0.032. m_5478_ returns a fixed texture, but the vertices
 * carry only position and colour.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;
import com.zenmevio.auramonster.helpers.PocketDoorPortalEngine;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class AuraVfxHolderRenderer extends EntityRenderer<AuraVfxHolderEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/misc/unknown_pack.png");

    public AuraVfxHolderRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AuraVfxHolderEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Any entity that isMarker rejects draws nothing.
        if (!PocketDoorPortalEngine.isMarker(entity)) return;

        // This push must stay paired with the pop after drawPortal, or the rotation would leak
        // into later rendering.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation(entity.clientFacing())));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Adding partialTick to the whole-tick count keeps the animation smooth between ticks;
        // tick 40 halfway to the next tick gives 40.5.
        float time = (float) entity.f_19797_ + partialTick;

        drawPortal(matrix, time);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(AuraVfxHolderEntity entity) {
        return TEXTURE;
    }

    private static void drawPortal(Matrix4f matrix, float time) {
        // Each upload below draws under the state set before it, so this state must be in place
        // before the first batch.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // With cull on, each side of the panel shows exactly one of the two windings.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        BufferBuilder solid = Tesselator.m_85913_().m_85915_();
        solid.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // The opaque outer frame is 0.94 by 1.96 and the inner panel 0.84 by 1.80. Both write
        // depth, so the translucent layers that follow are tested against them.
        rect(solid, matrix, -0.47F, -0.98F, 0.010F, 0.47F, 0.98F, 1, 0, 6, 255);
        rect(solid, matrix, -0.42F, -0.90F, 0.018F, 0.42F, 0.90F, 7, 0, 18, 255);
        BufferUploader.m_231202_(solid.m_231175_());

        // The translucent layers stop writing depth so they cannot hide one another.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        BufferBuilder glow = Tesselator.m_85913_().m_85915_();
        glow.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Each batch is finished and uploaded before the next one begins.
        drawVoid(matrix, glow, time);
        BufferUploader.m_231202_(glow.m_231175_());

        // additive blending for the glowing rim
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder rim = Tesselator.m_85913_().m_85915_();
        rim.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        drawRim(matrix, rim, time);
        BufferUploader.m_231202_(rim.m_231175_());
        // Restores the default blend function, depth writes and culling for whatever renders next.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    private static void drawVoid(Matrix4f matrix, BufferBuilder consumer, float time) {
        // Two translucent fills, alpha 214 and then 92, inset slightly and placed at z 0.026 and
        // 0.028.
        rect(consumer, matrix, -0.41F, -0.88F, 0.026F, 0.41F, 0.88F, 4, 0, 13, 214);
        rect(consumer, matrix, -0.37F, -0.82F, 0.028F, 0.37F, 0.82F, 18, 0, 38, 92);

        // The speed term 0.0006 × i and the offset i × 12.9898 keep the 42 motes out of step with
        // one another.
        for (int i = 0; i < 42; i++) {
            float phase = time * (0.024F + i * 0.0006F) + i * 12.9898F;
            float x = 0.37F * (float) Math.sin(phase * 0.83F + i);
            float y = 0.82F * (float) Math.cos(phase * 0.71F + i * 0.37F);
            x = Mth.m_14036_(x, -0.37F, 0.37F);
            y = Mth.m_14036_(y, -0.82F, 0.82F);
            // Half-sizes cycle through 0.004, 0.006 and 0.008 by i % 3, and alpha pulses between
            // 22 and 58.
            float size = 0.004F + (i % 3) * 0.002F;
            int alpha = 22 + (int) (36.0F * (0.5F + 0.5F * (float) Math.sin(phase * 2.0F)));
            // Indices 0, 5, …, 40, nine of the 42 motes, take the gold colour; the rest are
            // violet.
            if (i % 5 == 0) {
                rect(consumer, matrix, x - size, y - size, 0.030F, x + size, y + size, 242, 210, 122, alpha);
            } else {
                rect(consumer, matrix, x - size, y - size, 0.030F, x + size, y + size, 184, 88, 255, alpha);
            }
        }

        // Seven bands 0.008 tall are spaced 0.24 apart from y -0.72 to 0.72. Each wobbles by up to
        // 0.014 and has a half-width that swings between 0.16 and 0.30.
        for (int i = 0; i < 7; i++) {
            float phase = time * 0.045F + i * 0.9F;
            float y = -0.72F + i * 0.24F + 0.014F * (float) Math.sin(phase);
            float width = 0.16F + 0.14F * (0.5F + 0.5F * (float) Math.sin(phase * 0.7F));
            rect(consumer, matrix, -width, y - 0.004F, 0.031F, width, y + 0.004F, 96, 30, 170, 24);
        }
    }

    private static void drawRim(Matrix4f matrix, BufferBuilder consumer, float time) {
        // pulse runs from 0 to 1. From outside in, the three outlines rise to brighter alphas:
        // 38–58, 96–130 and 164–210.
        float pulse = 0.5F + 0.5F * (float) Math.sin(time * 0.21F);
        glow(consumer, matrix, 0.485F, 1.015F, 0.030F, 38 + (int) (20.0F * pulse), 96, 38, 190);
        glow(consumer, matrix, 0.458F, 0.984F, 0.017F, 96 + (int) (34.0F * pulse), 185, 82, 255);
        glow(consumer, matrix, 0.438F, 0.962F, 0.007F, 164 + (int) (46.0F * pulse), 248, 219, 136);

        // spark runs at twice pulse's rate, and the bars alternate. At spark 1 the top bar is 100
        // and the bottom 44; at spark 0 the top is 52 and the bottom 86.
        float spark = 0.5F + 0.5F * (float) Math.sin(time * 0.42F);
        rect(consumer, matrix, -0.455F, 0.942F, 0.032F, 0.455F, 0.962F, 250, 224, 150, 52 + (int) (48.0F * spark));
        rect(consumer, matrix, -0.455F, -0.962F, 0.032F, 0.455F, -0.942F, 126, 48, 220, 44 + (int) (42.0F * (1.0F - spark)));
    }

    /**
     * Builds a hollow frame from four strips: left and right span the full height, and top and
     * bottom the full width. Each corner is therefore covered twice and adds up twice under the
     * additive blend. All strips sit at z 0.024; halfWidth 0.485 with thickness 0.030 puts the
     * inner edge at x ±0.455.
     */
    private static void glow(BufferBuilder consumer, Matrix4f matrix, float halfWidth, float halfHeight, float thickness, int alpha, int r, int g, int b) {
        float innerX = halfWidth - thickness;
        float innerY = halfHeight - thickness;
        rect(consumer, matrix, -halfWidth, -halfHeight, 0.024F, -innerX, halfHeight, r, g, b, alpha);
        rect(consumer, matrix, innerX, -halfHeight, 0.024F, halfWidth, halfHeight, r, g, b, alpha);
        rect(consumer, matrix, -halfWidth, innerY, 0.024F, halfWidth, halfHeight, r, g, b, alpha);
        rect(consumer, matrix, -halfWidth, -halfHeight, 0.024F, halfWidth, -innerY, r, g, b, alpha);
    }

    // emits the quad in both windings so it shows from either side
    private static void rect(BufferBuilder consumer, Matrix4f matrix, float minX, float minY, float z, float maxX, float maxY, int r, int g, int b, int a) {
        // The first four vertices go around the corners in one direction, and the last four repeat
        // them in reverse.
        consumer.m_252986_(matrix, minX, minY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, maxX, minY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, maxX, maxY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, minX, maxY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, minX, maxY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, maxX, maxY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, maxX, minY, z).m_6122_(r, g, b, a).m_5752_();
        consumer.m_252986_(matrix, minX, minY, z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Angles are in degrees about the rotation axis; SOUTH, UP and DOWN all fall through to 0.
     */
    private static float rotation(Direction facing) {
        return switch (facing) {
            case NORTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> -90.0F;
            default -> 0.0F;
        };
    }
}
