/*
 * Draws each domain block as a slightly enlarged cube whose texture is placed by viewing
 * direction, not by block face. For every corner, sphericalUV takes the direction from the camera
 * to that corner and turns it into longitude and latitude coordinates. It can then drift them over
 * time by a parallax strength and scale them by the domain radius against a reference radius. If a
 * face's U values span the wrap point, they are unwrapped before the quad is emitted at full
 * brightness.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.block.entity.RoslonDomainBlockEntity;
import com.zenmevio.auramonster.client.AlShamakClientEffects;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RoslonDomainBlockRenderer implements BlockEntityRenderer<RoslonDomainBlockEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/block/black_concrete.png");
    /**
     * Same packed value as 15728880, the light the hand renderer uses.
     */
    private static final int FULLBRIGHT = 0x00F000F0;

    public RoslonDomainBlockRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(RoslonDomainBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (blockEntity.m_58904_() == null) return;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Game time plus partialTick; drives the parallax drift.
        float age = blockEntity.m_58904_().m_46467_() + partialTick;
        float parallax = AlShamakClientEffects.wallParallax();

        poseStack.m_85836_();
        for (Direction face : Direction.values()) {
            renderFace(blockEntity.m_58899_(), poseStack, vc, face, packedOverlay, age, parallax);
        }
        poseStack.m_85849_();
    }

    private void renderFace(BlockPos pos, PoseStack poseStack, VertexConsumer vc, Direction face,
                            int packedOverlay, float age, float parallax) {
        Vector3f[] p = faceCorners(face);
        float[] u = new float[4];
        float[] v = new float[4];

        for (int i = 0; i < 4; i++) {
            float[] uv = sphericalUV(pos, p[i], age, parallax);
            u[i] = uv[0];
            v[i] = uv[1];
        }

        // A U spread above 0.5 means the corners straddle the wrap from 1 back to 0, as with 0.98
        // and 0.02.
        if (max4(u[0], u[1], u[2], u[3]) - min4(u[0], u[1], u[2], u[3]) > 0.5F) {
            unwrapUAcrossSeam(u);
        }

        quad(poseStack, vc, p, u, v, packedOverlay);
    }

    private void quad(PoseStack poseStack, VertexConsumer vc, Vector3f[] p, float[] u, float[] v,
                      int packedOverlay) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Each vertex gets the same upward normal, whichever face it belongs to.
        Vector3f normal = new Vector3f(0.0F, 1.0F, 0.0F);
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(pose, p[i].x(), p[i].y(), p[i].z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u[i], v[i])
                    .m_86008_(packedOverlay)
                    .m_85969_(FULLBRIGHT)
                    .m_5601_(normal.x(), normal.y(), normal.z())
                    .m_5752_();
        }
    }

    private float[] sphericalUV(BlockPos pos, Vector3f p, float age, float parallax) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        double x = pos.m_123341_() + p.x();
        double y = pos.m_123342_() + p.y();
        double z = pos.m_123343_() + p.z();
        Vec3 dir = new Vec3(x - eye.f_82479_, y - eye.f_82480_, z - eye.f_82481_).m_82541_();
        // atan2 spans -π to π, so U maps to 0 to 1; direction (1,0,0) gives u = 0.5, and asin of y
        // = 0 gives v = 0.5.
        double u = 0.5D + Math.atan2(dir.f_82481_, dir.f_82479_) / (Math.PI * 2.0D);
        // y is clamped to -1 to 1 so that a rounding overshoot after normalizing can't make asin
        // return NaN.
        double v = 0.5D + Math.asin(Mth.m_14008_(dir.f_82480_, -1.0D, 1.0D)) / Math.PI;
        if (parallax > 0.0F) {
            // Strength is capped at 5, so a larger parallax value drifts no faster.
            double strength = Math.min(5.0D, parallax);
            u += age * 0.00055D * strength + Math.sin(y * 0.37D + age * 0.018D + dir.f_82480_ * 2.2D) * 0.006D * strength;
            v += age * 0.00022D * strength + Math.sin((x + z) * 0.21D + age * 0.013D) * 0.004D * strength;
        }
        double texScale = textureScale();
        // Scales U and V about the texture center 0.5, so 0.5 stays fixed.
        u = 0.5D + (u - 0.5D) * texScale;
        v = 0.5D + (v - 0.5D) * texScale;
        // U wraps by its fractional part (1.3 becomes 0.3), while V clamps instead (1.3 becomes
        // 1.0).
        return new float[]{(float) (u - Math.floor(u)), (float) Mth.m_14008_(v, 0.0D, 1.0D)};
    }

    private double textureScale() {
        double radius = AlShamakClientEffects.domainRadius();
        // Uses the configured radius when the client reports none.
        if (radius <= 0.0D) radius = AuraBalance.get("alshamak.radius");
        // The reference is floored at 1, so the division never uses zero or a tiny value.
        double reference = Math.max(1.0D, AuraBalance.get("alshamak.wall_texture_reference_radius"));
        // Example: a radius of 40 with a reference of 20 gives 2.0; a radius of 100 also clamps to
        // 2.0, and a radius of 2 clamps to 0.25.
        return Mth.m_14008_(radius / reference, 0.25D, 2.0D);
    }

    private void unwrapUAcrossSeam(float[] u) {
        for (int i = 0; i < u.length; i++) {
            // After the shift, 0.98 and 0.02 become 0.98 and 1.02, so the quad spans 0.04 of the
            // texture instead of nearly all of it.
            if (u[i] < 0.25F) u[i] += 1.0F;
        }
    }

    private float min4(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private float max4(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    private Vector3f[] faceCorners(Direction face) {
        // Corners extend 0.005 past the block's bounds on every side, so each face lies just
        // outside its cell.
        float min = -0.005F;
        float max = 1.005F;
        return switch (face) {
            case DOWN -> new Vector3f[]{
                    new Vector3f(min, min, max), new Vector3f(max, min, max),
                    new Vector3f(max, min, min), new Vector3f(min, min, min)
            };
            case UP -> new Vector3f[]{
                    new Vector3f(min, max, min), new Vector3f(max, max, min),
                    new Vector3f(max, max, max), new Vector3f(min, max, max)
            };
            case NORTH -> new Vector3f[]{
                    new Vector3f(min, min, min), new Vector3f(max, min, min),
                    new Vector3f(max, max, min), new Vector3f(min, max, min)
            };
            case SOUTH -> new Vector3f[]{
                    new Vector3f(max, min, max), new Vector3f(min, min, max),
                    new Vector3f(min, max, max), new Vector3f(max, max, max)
            };
            case WEST -> new Vector3f[]{
                    new Vector3f(min, min, max), new Vector3f(min, min, min),
                    new Vector3f(min, max, min), new Vector3f(min, max, max)
            };
            case EAST -> new Vector3f[]{
                    new Vector3f(max, min, min), new Vector3f(max, min, max),
                    new Vector3f(max, max, max), new Vector3f(max, max, min)
            };
        };
    }
}
