/*
 * Tints the top of each AlShamakSnowBlockEntity's block red, in proportion to
 * AlShamakClientEffects.snowRedness(), using one full-face wash plus a few small drop quads. All
 * placement comes from hashing the block position, so a given block gets the same pattern every
 * frame. m_6922_ derives the strengths and rectangles, topQuad emits one upward quad just above y
 * = 1, and hash and unit turn the position into repeatable numbers from 0 to 1.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.block.entity.AlShamakSnowBlockEntity;
import com.zenmevio.auramonster.client.AlShamakClientEffects;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class AlShamakSnowBlockRenderer implements BlockEntityRenderer<AlShamakSnowBlockEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/block/snow.png");

    public AlShamakSnowBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(AlShamakSnowBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        float redness = AlShamakClientEffects.snowRedness();
        // At this threshold or below, the block is left plain and no buffer is requested.
        if (redness <= 0.018F) return;
        BlockPos pos = blockEntity.m_58899_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // cover reaches 1 at redness 0.58; redness 0.29 gives 0.5.
        float cover = Mth.m_14036_(redness / 0.58F, 0.0F, 1.0F);
        // Seeded only from the position's long, so the pattern does not change between frames.
        int seed = hash(pos.m_121878_());
        // unit spans 0 to 1 inclusive, so blockNoise lies between 0.74 and 1.10.
        float blockNoise = 0.74F + unit(seed) * 0.36F;
        // Squaring makes the wash build slowly. Cover 0.5 with noise 1.0 gives 0.125, while cover
        // 1.0 with noise 1.1 gives 0.55, which is capped to 0.50.
        float wash = Mth.m_14036_(cover * cover * 0.50F * blockNoise, 0.0F, 0.50F);
        if (wash > 0.015F) {
            topQuad(matrix, vc, packedOverlay, 0.012F, 0.0F, 0.0F, 1.0F, 1.0F, wash, 122, 0, 8);
        }
        // There is at least one drop and at most six; cover 0.5 gives 1 + (int) 2.5 = 3.
        int drops = 1 + (int) (cover * 5.0F);
        for (int i = 0; i < drops; i++) {
            // Each drop hashes its own offset from seed, and the shifts below read different bit
            // windows of that hash for size, position and alpha.
            int hashed = hash(seed + 39119 + i * 4729);
            float width = 0.04F + unit(hashed >> 18) * (0.05F + cover * 0.08F);
            float depth = 0.035F + unit(hashed >> 12) * (0.05F + cover * 0.08F);
            // Scaling by 1 - width keeps x + width at or below 1, so the drop stays on the top
            // face; z works the same way with depth.
            float x = unit(hashed) * (1.0F - width);
            float z = unit(hashed >> 9) * (1.0F - depth);
            // Capped at 0.32. Redness 0.58 with the highest unit value gives 0.58 × 0.34 ≈ 0.197.
            float alpha = Mth.m_14036_(redness * (0.14F + unit(hashed >> 5) * 0.20F), 0.0F, 0.32F);
            // Drops start at 0.018, above the wash at 0.012, and each later drop is 0.0004 higher,
            // so no two quads share a plane.
            topQuad(matrix, vc, packedOverlay, 0.018F + i * 0.0004F, x, z, width, depth, alpha, 86, 0, 6);
        }
    }

    /**
     * y is the height above the block top at 1.0. Every vertex gets UVs spanning the whole
     * texture, an upward normal and the fixed light 15728880; m_6922_'s packedLight never reaches
     * here.
     */
    private void topQuad(Matrix4f matrix, VertexConsumer vc, int overlay, float y, float x, float z, float w, float d, float alpha, int r, int g, int b) {
        // For example, alpha 0.5 becomes 127, and the clamp keeps the byte between 0 and 255.
        int alphaByte = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        vc.m_252986_(matrix, x, 1.0F + y, z).m_6122_(r, g, b, alphaByte).m_7421_(0.0F, 0.0F).m_86008_(overlay).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(matrix, x + w, 1.0F + y, z).m_6122_(r, g, b, alphaByte).m_7421_(1.0F, 0.0F).m_86008_(overlay).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(matrix, x + w, 1.0F + y, z + d).m_6122_(r, g, b, alphaByte).m_7421_(1.0F, 1.0F).m_86008_(overlay).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        vc.m_252986_(matrix, x, 1.0F + y, z + d).m_6122_(r, g, b, alphaByte).m_7421_(0.0F, 1.0F).m_86008_(overlay).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    private static float unit(int value) {
        // Reads the low 10 bits, so 0 maps to 0.0 and 1023 maps to exactly 1.0.
        return (value & 1023) / 1023.0F;
    }

    /**
     * Mixes all 64 bits with alternating 33-bit xor-shifts and two multiplies, then keeps the low
     * 32 bits. int arguments are sign-extended to long first.
     */
    private static int hash(long value) {
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return (int) value;
    }
}
