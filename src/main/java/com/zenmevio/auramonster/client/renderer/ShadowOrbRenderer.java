/*
 * Draws the shadow orb entity in one of several looks, picked each frame from its mode string. UL
 * gives a black sphere ringed by swirling translucent disks, OL a growing dark sphere with two
 * spinning bands, AL nothing of its own, and any other non-empty mode two camera-facing tinted
 * quads. Time is the entity's tick count plus the partial tick, so every pulse and spin stays
 * smooth between ticks. The render method passes the buffer and pose to shape helpers that share
 * one vertex layout, and it keeps each transform inside its own pose block.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * ShadowOrbRenderer — 暗影球渲染器（黑色混凝土贴图）。
 * 按模式渲染：UL 渲染为黑洞，OL 渲染为旋转封印，AL 不绘制球体，其他模式渲染为朝向镜头的暗色面片。
 */
public class ShadowOrbRenderer extends EntityRenderer<ShadowOrbEntity> {

    /**
     * Dark texture used by the OL seal, the default quads and the black hole's core sphere.
     */
    private static final ResourceLocation DARK_TEX = new ResourceLocation("minecraft", "textures/block/black_concrete.png");
    /**
     * Texture for the black hole's swirling disks, and the texture reported for the entity in UL
     * mode.
     */
    private static final ResourceLocation BLACK_HOLE_TEX = new ResourceLocation("aura_monster_ct", "textures/particle/ul_shamak_black_hole.png");

    public ShadowOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f; // 阴影大小为 0
    }

    /**
     * The mode flags are computed before the empty check, and equals on a null mode just returns
     * false, so this order causes no error. Each branch returns after handing off to the base
     * renderer, so only one look is drawn per frame.
     */
    @Override
    public void m_7392_(ShadowOrbEntity entity, float yaw, float pt,
                        PoseStack pose, MultiBufferSource buf, int light) {
        Minecraft mc = Minecraft.m_91087_();
        float age = entity.f_19797_ + pt;
        String mode = entity.getMode();
        boolean blackhole = "UL".equals(mode);
        boolean domain = "AL".equals(mode);
        boolean olSeal = "OL".equals(mode);

        // A null or empty mode skips everything, including the base renderer call.
        if (mode == null || mode.isEmpty()) return; // 无模式时不渲染

        if (domain) {
            super.m_7392_(entity, yaw, pt, pose, buf, light);
            return;
        }

        if (blackhole) {
            renderBlackHole(age, pose, buf);
            super.m_7392_(entity, yaw, pt, pose, buf, light);
            return;
        }

        if (olSeal) {
            pose.m_85836_();
            // Breathing offset of up to ±0.035, with a period of about 63 ticks (2π / 0.10).
            float breath = (float) Math.sin(age * 0.10f) * 0.035f;
            // Before growth the radius is at least 1.15, and it is then multiplied by the rise
            // curve. The outer 0.12 floor matters at age 0, where the curve is 0 and the radius
            // would otherwise collapse to zero.
            float sealRadius = Math.max(0.12f, Math.max(1.15f, entity.getSealRadius() + breath) * sealExpansion(age));
            pose.m_85841_(sealRadius, sealRadius, sealRadius);

            // One buffer with the dark texture serves the sphere and both bands, lit with a fixed
            // light value instead of the light passed in.
            VertexConsumer solid = buf.m_6299_(RenderType.m_110473_(DARK_TEX));
            renderSealSphere(solid, pose, 0xF000F0);

            // First band has radius 1.03 and half-width 0.06, so it runs from 0.97 to 1.09 in
            // sphere units. It spins at age × 1.4 under a fixed tilt of 18.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 1.4f));
            pose.m_252781_(Axis.f_252403_.m_252977_(18f));
            renderSealBand(solid, pose, 0xF000F0, 1.03f, 0.06f, 78);
            pose.m_85849_();

            // Second band is thinner, tilted by 72 about a different axis and spun the opposite
            // way and faster, so the two rings cross.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(72f));
            pose.m_252781_(Axis.f_252403_.m_252977_(-age * 1.9f));
            renderSealBand(solid, pose, 0xF000F0, 1.06f, 0.04f, 54);
            pose.m_85849_();

            pose.m_85849_();
            super.m_7392_(entity, yaw, pt, pose, buf, light);
            return;
        }

        // Default look: the radius pulses between 1.12 and 1.28 with a period of about 31 ticks.
        float r = 1.2f + (float) Math.sin(age * 0.2f) * 0.08f;
        pose.m_85836_();
        // Rotating by the camera orientation turns the flat quad toward the viewer.
        pose.m_252781_(mc.f_91063_.m_109153_().m_253121_());
        pose.m_85841_(r, r, r);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(DARK_TEX));
        quad(vc, pose, light, 18, 12, 26, 210);

        // The glow quad keeps the first quad's scale, so it spans 1.35 × r, about 1.62 at r = 1.2,
        // and it spins in its own plane with age.
        pose.m_252781_(Axis.f_252403_.m_252977_(age * 2.4f));
        pose.m_85841_(1.35f, 1.35f, 1.35f);
        quad(vc, pose, light, 120, 88, 170, 55);

        pose.m_85849_();

        super.m_7392_(entity, yaw, pt, pose, buf, light);
    }

    /**
     * Ease-out growth from 0 to 1 over the configured rise ticks. With rise 20, age 10 gives
     * progress 0.5 and 1 − 0.25 = 0.75, and past the rise the result stays at 1. A rise setting of
     * zero or below is raised to 1, so the division is never by zero.
     */
    private static float sealExpansion(float age) {
        int rise = Math.max(1, AuraBalance.getInt("olshamak.rise_ticks"));
        float progress = Math.min(1f, Math.max(0f, age / rise));
        return 1f - (1f - progress) * (1f - progress);
    }

    private static void renderBlackHole(float age, PoseStack pose, MultiBufferSource buf) {
        int light = 0xF000F0;
        // Core and disks use the fixed light value, not the entity's light.
        VertexConsumer core = buf.m_6299_(RenderType.m_234338_(DARK_TEX));

        pose.m_85836_();
        // Core radius pulses ±3.5% around 0.36.
        float s = 1.0f + (float) Math.sin(age * 0.18f) * 0.035f;
        pose.m_85841_(0.36f * s, 0.36f * s, 0.36f * s);
        renderBlackHoleSphere(core, pose, light);
        pose.m_85849_();
        VertexConsumer swirl = buf.m_6299_(RenderType.m_234338_(BLACK_HOLE_TEX));

        pose.m_85836_();
        // Both inner disks share one rotation, but their phase speeds differ (0.42 against 0.7),
        // so their bright lobes drift against each other.
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 14f));
        renderDisk(swirl, pose, light, 0.31f, 0.94f, 72, 255, 238, 255, 218, age * 0.42f);
        renderDisk(swirl, pose, light, 0.16f, 0.56f, 72, 154, 78, 255, 146, age * 0.7f);
        pose.m_85849_();

        pose.m_85836_();
        // The outer ring sits in its own pose block with a squashed scale, and it turns the
        // opposite way from the inner pair, offset by 22.
        pose.m_85841_(1.0f, 0.16f, 1.0f);
        pose.m_252781_(Axis.f_252436_.m_252977_(-age * 20f + 22f));
        renderDisk(swirl, pose, light, 0.42f, 1.08f, 72, 114, 72, 220, 102, -age * 0.58f);
        pose.m_85849_();
    }

    /**
     * Unit quad centred on the origin in the local XY plane, with flat color, full texture UVs and
     * a fixed up normal; its size comes entirely from the caller's pose scale.
     */
    private static void quad(VertexConsumer vc, PoseStack pose, int light, int r, int g, int b, int a) {
        vc.m_252986_(pose.m_85850_().m_252922_(), -0.5f, -0.5f, 0f).m_6122_(r,g,b,a)
            .m_7421_(0f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(pose.m_85850_().m_252922_(), 0.5f, -0.5f, 0f).m_6122_(r,g,b,a)
            .m_7421_(1f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(pose.m_85850_().m_252922_(), 0.5f,  0.5f, 0f).m_6122_(r,g,b,a)
            .m_7421_(1f,0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(pose.m_85850_().m_252922_(), -0.5f, 0.5f, 0f).m_6122_(r,g,b,a)
            .m_7421_(0f,0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
    }

    /**
     * Unit sphere built from 14 latitude rings by 28 longitude segments, 392 quads in all. Each
     * corner gets a slightly different dark purple, so faces show a faint gradient.
     */
    private static void renderSealSphere(VertexConsumer vc, PoseStack pose, int light) {
        int rings = 14;
        int segments = 28;
        for (int ring = 0; ring < rings; ring++) {
            double theta0 = Math.PI * ring / rings;
            double theta1 = Math.PI * (ring + 1) / rings;
            for (int segment = 0; segment < segments; segment++) {
                double phi0 = 2 * Math.PI * segment / segments;
                double phi1 = 2 * Math.PI * (segment + 1) / segments;
                sealVertex(vc, pose, theta0, phi0, light, 7, 4, 11, 255);
                sealVertex(vc, pose, theta1, phi0, light, 10, 5, 16, 255);
                sealVertex(vc, pose, theta1, phi1, light, 15, 8, 24, 255);
                sealVertex(vc, pose, theta0, phi1, light, 8, 4, 13, 255);
            }
        }
    }

    /**
     * Flat annulus in the local XZ plane from r − w to r + w, made of 36 quads in a fixed purple
     * with the given alpha.
     */
    private static void renderSealBand(VertexConsumer vc, PoseStack pose, int light, float r, float w, int alpha) {
        int segments = 36;
        float inner = r - w;
        float outer = r + w;
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            bandVertex(vc, pose, outer, a0, light, alpha);
            bandVertex(vc, pose, outer, a1, light, alpha);
            bandVertex(vc, pose, inner, a1, light, alpha);
            bandVertex(vc, pose, inner, a0, light, alpha);
        }
    }

    /**
     * Annulus with per-vertex alpha. The factor 0.68 + 0.32·sin(3a + phase) runs from 0.36 to 1.0
     * and gives three bright lobes per turn that move as the phase changes. The inner edge is 58%
     * as opaque: at full factor with a = 218, the outer alpha is 218 and the inner 126. Its red
     * and green gain 30 and 18 and its blue is forced to 255, each capped at 255.
     */
    private static void renderDisk(VertexConsumer vc, PoseStack pose, int light, float inner, float outer, int segments, int r, int g, int b, int a, float phase) {
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments;
            double a1 = 2 * Math.PI * (i + 1) / segments;
            float alpha0 = (float) (0.68 + 0.32 * Math.sin(a0 * 3.0 + phase));
            float alpha1 = (float) (0.68 + 0.32 * Math.sin(a1 * 3.0 + phase));
            diskVertex(vc, pose, outer, a0, light, r, g, b, Math.min(255, (int) (a * alpha0)));
            diskVertex(vc, pose, outer, a1, light, r, g, b, Math.min(255, (int) (a * alpha1)));
            diskVertex(vc, pose, inner, a1, light, Math.min(255, r + 30), Math.min(255, g + 18), 255, Math.min(255, (int) (a * 0.58f * alpha1)));
            diskVertex(vc, pose, inner, a0, light, Math.min(255, r + 30), Math.min(255, g + 18), 255, Math.min(255, (int) (a * 0.58f * alpha0)));
        }
    }

    /**
     * U follows the angle around the ring and V is the raw radius, so the V range depends on the
     * disk's size.
     */
    private static void diskVertex(VertexConsumer vc, PoseStack pose, float radius, double angle, int light, int r, int g, int b, int a) {
        float x = (float) (Math.cos(angle) * radius);
        float z = (float) (Math.sin(angle) * radius);
        vc.m_252986_(pose.m_85850_().m_252922_(), x, 0f, z).m_6122_(r, g, b, a)
            .m_7421_((float)(angle / (2 * Math.PI)), radius).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
    }

    /**
     * Same layout as the seal sphere but with 12 rings, 336 quads, colored near black.
     */
    private static void renderBlackHoleSphere(VertexConsumer vc, PoseStack pose, int light) {
        int rings = 12;
        int segments = 28;
        for (int ring = 0; ring < rings; ring++) {
            double theta0 = Math.PI * ring / rings;
            double theta1 = Math.PI * (ring + 1) / rings;
            for (int segment = 0; segment < segments; segment++) {
                double phi0 = 2 * Math.PI * segment / segments;
                double phi1 = 2 * Math.PI * (segment + 1) / segments;
                sealVertex(vc, pose, theta0, phi0, light, 0, 0, 0, 255);
                sealVertex(vc, pose, theta1, phi0, light, 2, 0, 4, 255);
                sealVertex(vc, pose, theta1, phi1, light, 5, 1, 9, 255);
                sealVertex(vc, pose, theta0, phi1, light, 0, 0, 0, 255);
            }
        }
    }

    /**
     * Point on the unit sphere, with theta measured down from the top pole (y = 1) and phi around
     * the Y axis. The position doubles as the outward normal, and phi and theta map to U and V in
     * 0..1.
     */
    private static void sealVertex(VertexConsumer vc, PoseStack pose, double theta, double phi, int light, int r, int g, int b, int a) {
        float x = (float) (Math.sin(theta) * Math.cos(phi));
        float y = (float) (Math.cos(theta));
        float z = (float) (Math.sin(theta) * Math.sin(phi));
        vc.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(r, g, b, a)
            .m_7421_((float)(phi / (2 * Math.PI)), (float)(theta / Math.PI)).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(x, y, z).m_5752_();
    }

    /**
     * U follows the angle, V is the radius, and the normal points along local +Y.
     */
    private static void bandVertex(VertexConsumer vc, PoseStack pose, float radius, double angle, int light, int alpha) {
        float x = (float) (Math.cos(angle) * radius);
        float z = (float) (Math.sin(angle) * radius);
        vc.m_252986_(pose.m_85850_().m_252922_(), x, 0f, z).m_6122_(88, 56, 124, alpha)
            .m_7421_((float)(angle / (2 * Math.PI)), radius).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0f,1f,0f).m_5752_();
    }

    /**
     * UL reports the black hole texture; every other mode, null included, reports the dark one.
     */
    @Override
    public ResourceLocation m_5478_(ShadowOrbEntity entity) {
        return "UL".equals(entity.getMode()) ? BLACK_HOLE_TEX : DARK_TEX;
    }
}
