/*
 * Renders a stake entity whose model is turned by the entity's blended yaw and pitch, rolled by
 * visualRoll, and scaled evenly by visualScale, with extra stretch along its length axis.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.MinyaStakeModel;
import com.zenmevio.auramonster.entity.MinyaStakeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MinyaStakeRenderer extends GeoEntityRenderer<MinyaStakeEntity> {
    public MinyaStakeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MinyaStakeModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    protected void applyRotations(MinyaStakeEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick) {
        float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // Scale and stretch are floored at 0.05, so zero or negative values can't collapse or
        // mirror the model.
        float scale = Math.max(0.05F, entity.visualScale());
        float stretch = Math.max(0.05F, entity.visualStretch());
        // Roll is applied after yaw and pitch, so it turns the model about its already aimed local
        // axis.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.visualRoll()));
        // Example: a scale of 2 with a stretch of 3 scales by (2, 2, 6).
        poseStack.m_85841_(scale, scale, scale * stretch);
    }

    @Override
    public RenderType getRenderType(MinyaStakeEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_234338_(texture);
    }
}
