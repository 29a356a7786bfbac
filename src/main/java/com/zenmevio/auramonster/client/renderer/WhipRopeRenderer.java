/*
 * Draws a whip rope as a textured four-sided tube from a point near the owner's hand to an end
 * point, which is either an anchor or a tracked target. A translucent ribbon is laid over the
 * tube, a flat ring sits around the end, and an optional upright circle is added. The main render
 * method finds the owner and target in the client level and smooths their positions between ticks.
 * It then builds the rope's side vectors and passes them to the helpers, which all emit quads
 * through one shared vertex writer.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.entity.WhipRopeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class WhipRopeRenderer extends EntityRenderer<WhipRopeEntity> {
    /**
     * The same texture feeds both the solid tube and the translucent glow passes, and is also what
     * the texture lookup method returns.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("aura_monster_ct", "textures/entities/guiltywhip_rope.png");

    public WhipRopeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(WhipRopeEntity entity, float entityYaw, float partialTicks, PoseStack stack,
                        MultiBufferSource buffer, int packedLight) {
        // With no owner found on the client there is no start point, so nothing is drawn at all.
        Entity owner = clientEntity(entity.ownerId());
        if (owner == null) return;
        // A target is looked up only when mode() returns 1; otherwise the rope always ends at the
        // stored anchor.
        Entity target = entity.mode() == 1 ? clientEntity(entity.targetId()) : null;
        Vec3 origin = interp(entity, partialTicks);
        Vec3 hand = hand(owner, partialTicks);
        Vec3 end;
        if (target != null) {
            // The end aims at 0.48 of the target's height, e.g. 0.864 above the feet for a
            // 1.8-tall target.
            end = interp(target, partialTicks).m_82520_(0.0, target.m_20206_() * 0.48, 0.0);
        } else {
            end = entity.anchor();
        }
        // Both ends are taken relative to the rope entity's own smoothed position, so the quads
        // are built around that entity's origin.
        Vec3 start = hand.m_82546_(origin);
        Vec3 localEnd = end.m_82546_(origin);
        Vec3 axis = localEnd.m_82546_(start);
        // A squared length under 0.0004 means the rope is shorter than 0.02 blocks; stopping here
        // also avoids normalising a near-zero direction.
        if (axis.m_82556_() < 0.0004) return;
        float length = (float) axis.m_82553_();
        Vec3 rope = axis.m_82541_();
        // The flow state makes the tube slightly thicker, 0.05 against 0.044.
        double ropeRadius = entity.flow() ? 0.05 : 0.044;
        Vec3 right = perpendicular(rope).m_82490_(ropeRadius);
        // The second side vector is crossed from the rope and the first, so the two sides and the
        // rope are mutually perpendicular and the tube's cross-section is square.
        Vec3 up = rope.m_82537_(right).m_82541_().m_82490_(ropeRadius);
        VertexConsumer solid = buffer.m_6299_(RenderType.m_110452_(TEXTURE));
        VertexConsumer glow = buffer.m_6299_(RenderType.m_234338_(TEXTURE));
        drawRope(solid, stack, start, localEnd, right, up, length, packedLight);
        // The glow ribbon is 1.45 times wider than the tube, and its alpha rises from 28 to 46 in
        // the flow state; it uses a fixed light value instead of packedLight, so it looks the same
        // in dark places.
        drawStrip(glow, stack, start, localEnd, right.m_82490_(1.45), length, 158, 92, 255,
                entity.flow() ? 46 : 28, 15728880);
        // The ring grows with the target's width but never goes below 0.42. For example, width 0.6
        // gives 0.396, which is raised to 0.42; with no target the ring is 0.48.
        float wrapRadius = target == null ? 0.48F : Math.max(0.42F, target.m_20205_() * 0.66F);
        // The age plus partialTicks advances smoothly within a tick and drives the ring's
        // rotation.
        drawHorizontalWrap(glow, stack, localEnd, wrapRadius, entity.flow(), entity.f_19797_ + partialTicks);
        if (entity.circle()) {
            drawBillboardCircle(glow, stack, localEnd, entity.flow(), entity.f_19797_ + partialTicks);
        }
        super.m_7392_(entity, entityYaw, partialTicks, stack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WhipRopeEntity entity) {
        return TEXTURE;
    }

    /**
     * Returns null when the client has no level or the id is negative, so a negative id works as
     * "no entity".
     */
    private static Entity clientEntity(int id) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null || id < 0 ? null : level.m_6815_(id);
    }

    /**
     * Blends the entity's stored previous-tick coordinates with its current ones by partialTicks,
     * so the rope does not jump once per tick.
     */
    private static Vec3 interp(Entity entity, float partialTicks) {
        return new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
    }

    /**
     * Estimates the hand position. It starts 0.72 of the owner's height up (1.296 for height 1.8),
     * then moves 0.28 to the side, 0.18 along the look direction and 0.14 down.
     */
    private static Vec3 hand(Entity owner, float partialTicks) {
        Vec3 eye = interp(owner, partialTicks).m_82520_(0.0, owner.m_20206_() * 0.72, 0.0);
        Vec3 look = owner.m_20252_(partialTicks);
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When looking almost straight up or down, the horizontal part of the look vector
        // vanishes, so the facing is rebuilt from the yaw angle instead.
        if (horizontal.m_82556_() < 0.0001) {
            double radians = Math.toRadians(owner.m_146908_());
            horizontal = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
        }
        horizontal = horizontal.m_82541_();
        // Turns the horizontal facing a quarter turn in the ground plane. For example, facing +Z
        // (0,0,1) gives a side offset toward -X.
        Vec3 right = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_);
        return eye.m_82549_(right.m_82490_(0.28))
                .m_82549_(look.m_82541_().m_82490_(0.18))
                .m_82520_(0.0, -0.14, 0.0);
    }

    private static Vec3 perpendicular(Vec3 axis) {
        Vec3 helper;
        // A rope that is mostly vertical (|y| > 0.86) would be nearly parallel to the Y helper,
        // which would give a tiny cross product, so X is used as the helper instead.
        if (Math.abs(axis.f_82480_) > 0.86) {
            helper = new Vec3(1.0, 0.0, 0.0);
        } else {
            helper = new Vec3(0.0, 1.0, 0.0);
        }
        Vec3 perp = axis.m_82537_(helper);
        if (perp.m_82556_() < 0.0001) {
            perp = new Vec3(1.0, 0.0, 0.0);
        }
        return perp.m_82541_();
    }

    private static void drawHorizontalWrap(VertexConsumer consumer, PoseStack stack, Vec3 end, float radius,
                                           boolean flow, float age) {
        // The ring covers 2.15π radians in 42 steps, slightly more than a full turn, so its two
        // ends overlap. It spins by 0.18 rad per tick with flow and 0.10 without.
        int segments = 42;
        float tube = flow ? 0.040F : 0.032F;
        float start = age * (flow ? 0.18F : 0.10F);
        for (int i = 0; i < segments; i++) {
            double t0 = start + i * Math.PI * 2.15 / segments;
            double t1 = start + (i + 1) * Math.PI * 2.15 / segments;
            // Each step emits one quad between an outer and an inner edge, tube units either side
            // of the radius; the outer edge takes the bright colour and the inner edge a dark
            // brown.
            Vec3 outer0 = ringPoint(end, radius + tube, t0);
            Vec3 inner0 = ringPoint(end, radius - tube, t0);
            Vec3 inner1 = ringPoint(end, radius - tube, t1);
            Vec3 outer1 = ringPoint(end, radius + tube, t1);
            int a = 255;
            vertex(consumer, stack, outer0, 0.0F, 0.0F, flow ? 190 : 122, flow ? 104 : 76, flow ? 255 : 46, a, 15728880);
            vertex(consumer, stack, inner0, 1.0F, 0.0F, 58, 34, 18, a, 15728880);
            vertex(consumer, stack, inner1, 1.0F, 1.0F, 58, 34, 18, a, 15728880);
            vertex(consumer, stack, outer1, 0.0F, 1.0F, flow ? 190 : 122, flow ? 104 : 76, flow ? 255 : 46, a, 15728880);
        }
    }

    /**
     * Points lie in a horizontal circle around the centre, with a small vertical wave of ±0.025
     * that repeats twice per turn.
     */
    private static Vec3 ringPoint(Vec3 center, float radius, double angle) {
        return center.m_82520_(
                Math.cos(angle) * radius,
                0.025 * Math.sin(angle * 2.0),
                Math.sin(angle) * radius);
    }

    private static void drawBillboardCircle(VertexConsumer consumer, PoseStack stack, Vec3 end, boolean flow,
                                            float age) {
        // The axes are fixed world X and Y, so this circle always stands in the vertical X–Y plane
        // around the end, whatever the view direction.
        Vec3 right = new Vec3(1.0, 0.0, 0.0);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        int segments = 48;
        // The radius pulses with age, varying by at most 0.025 around 0.38.
        float radius = 0.38F + 0.025F * Mth.m_14031_(age * 0.24F);
        float tube = 0.030F;
        for (int i = 0; i < segments; i++) {
            double t0 = i * Math.PI * 2.0 / segments;
            double t1 = (i + 1) * Math.PI * 2.0 / segments;
            Vec3 outer0 = billboardPoint(end, right, up, radius + tube, t0);
            Vec3 inner0 = billboardPoint(end, right, up, radius - tube, t0);
            Vec3 inner1 = billboardPoint(end, right, up, radius - tube, t1);
            Vec3 outer1 = billboardPoint(end, right, up, radius + tube, t1);
            int a = 255;
            vertex(consumer, stack, outer0, 0.0F, 0.0F, flow ? 210 : 146, flow ? 126 : 92, flow ? 255 : 62, a, 15728880);
            vertex(consumer, stack, inner0, 1.0F, 0.0F, 64, 38, 18, a, 15728880);
            vertex(consumer, stack, inner1, 1.0F, 1.0F, 64, 38, 18, a, 15728880);
            vertex(consumer, stack, outer1, 0.0F, 1.0F, flow ? 210 : 146, flow ? 126 : 92, flow ? 255 : 62, a, 15728880);
        }
    }

    private static Vec3 billboardPoint(Vec3 center, Vec3 right, Vec3 up, float radius, double angle) {
        return center.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
    }

    /**
     * The four faces join the corners +right, +up, -right and -up in turn, forming a square prism.
     * Two faces take the texture's left half of u and two take the right half. The v coordinate
     * runs from 1 to 1 + 2.5 × length, so a 4-block rope spans v 1 to 11.
     */
    private static void drawRope(VertexConsumer consumer, PoseStack stack, Vec3 start, Vec3 end,
                                 Vec3 right, Vec3 up, float length, int packedLight) {
        float vMin = 1.0F;
        float vMax = 1.0F + length * 2.5F;
        Vec3 s = start;
        Vec3 e = end;
        Vec3 r = right;
        Vec3 u = up;
        drawFace(consumer, stack, s.m_82549_(r), s.m_82549_(u), e.m_82549_(u), e.m_82549_(r), 0.4999F, 0.0F, vMin, vMax, packedLight);
        drawFace(consumer, stack, s.m_82546_(r), s.m_82546_(u), e.m_82546_(u), e.m_82546_(r), 0.4999F, 0.0F, vMin, vMax, packedLight);
        drawFace(consumer, stack, s.m_82549_(u), s.m_82546_(r), e.m_82546_(r), e.m_82549_(u), 1.0F, 0.4999F, vMin, vMax, packedLight);
        drawFace(consumer, stack, s.m_82546_(u), s.m_82549_(r), e.m_82549_(r), e.m_82546_(u), 1.0F, 0.4999F, vMin, vMax, packedLight);
    }

    /**
     * The start corners take vMax and the end corners vMin, so the texture runs from the end back
     * toward the hand.
     */
    private static void drawFace(VertexConsumer consumer, PoseStack stack, Vec3 startA, Vec3 startB,
                                 Vec3 endB, Vec3 endA, float umin, float umax, float vMin, float vMax, int packedLight) {
        vertex(consumer, stack, startA, umin, vMax, 255, 255, 255, 255, packedLight);
        vertex(consumer, stack, startB, umax, vMax, 255, 255, 255, 255, packedLight);
        vertex(consumer, stack, endB, umax, vMin, 255, 255, 255, 255, packedLight);
        vertex(consumer, stack, endA, umin, vMin, 255, 255, 255, 255, packedLight);
    }

    private static void drawStrip(VertexConsumer consumer, PoseStack stack, Vec3 start, Vec3 end, Vec3 side,
                                  float length, int r, int g, int b, int a, int packedLight) {
        // The v span has a floor of 1.0 so that a very short ribbon still shows at least one
        // texture length.
        float v = Math.max(1.0F, length * 2.5F);
        vertex(consumer, stack, start.m_82546_(side), 0.0F, 0.0F, r, g, b, a, packedLight);
        vertex(consumer, stack, start.m_82549_(side), 1.0F, 0.0F, r, g, b, a, packedLight);
        vertex(consumer, stack, end.m_82549_(side), 1.0F, v, r, g, b, a, packedLight);
        vertex(consumer, stack, end.m_82546_(side), 0.0F, v, r, g, b, a, packedLight);
    }

    /**
     * Every vertex passes through the current pose matrix and has a fixed upward normal, and each
     * one is finished before the next begins.
     */
    private static void vertex(VertexConsumer consumer, PoseStack stack, Vec3 pos, float u, float v,
                               int r, int g, int b, int a, int packedLight) {
        consumer.m_252986_(stack.m_85850_().m_252922_(), (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(stack.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
