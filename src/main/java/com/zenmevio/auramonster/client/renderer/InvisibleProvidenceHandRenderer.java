/*
 * Draws a floating hand as a model stretched from its owner's shoulder out to the hand's position,
 * plus any block the hand carries. The render method works out the shoulder and hand points for
 * the frame, stores a yaw, pitch and length scale in instance fields, and then calls the
 * superclass render, which calls back into applyRotations where those fields are read. A finally
 * block resets the fields, so any other render falls back to the entity's own rotation. The arm is
 * drawn only for the owner, or for a viewer whose "SixEyes" flag reads true, while the carried
 * block is drawn for any viewer.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.InvisibleProvidenceHandModel;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class InvisibleProvidenceHandRenderer extends GeoEntityRenderer<InvisibleProvidenceHandEntity> {
    /**
     * Model length, in blocks, that a length scale of 1 stands for; armLengthScale divides the
     * shoulder-to-hand distance by it.
     */
    private static final float MODEL_ARM_BLOCK_LENGTH = 17.7F;

    /**
     * State passed from m_7392_ to applyRotations through the super call; it is only valid between
     * setDirectedRotation and the finally block below.
     */
    private boolean directedRender;
    private float directedYaw;
    private float directedPitch;
    private float directedLengthScale = 1.0F;

    public InvisibleProvidenceHandRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new InvisibleProvidenceHandModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(InvisibleProvidenceHandEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        Player local = Minecraft.m_91087_().f_91074_;
        if (local == null) {
            return;
        }
        // A carried block with the grabbing visual off skips the arm, so only the block is drawn.
        boolean carriedOnly = entity.getCarriedBlockStateId() > 0 && !entity.isGrabbingVisual();
        if (!carriedOnly && canSee(entity, local)) {
            // Hand position blended between the previous and current tick by partialTick, so it
            // moves smoothly between ticks.
            Vec3 handPos = new Vec3(Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                    Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                    Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
            Entity owner = ownerEntity(entity, local);
            // Shoulder point: the owner's blended position, raised by 0.52 of its height (a height
            // of 1.8 gives 0.936), then pushed 0.32 blocks along the owner's look vector.
            Vec3 shoulder = new Vec3(Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_()),
                    Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_()) + owner.m_20206_() * 0.52D,
                    Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_()))
                    .m_82549_(owner.m_20154_().m_82490_(0.32D));
            // The pose stack starts at the hand's position, so translating by shoulder minus hand
            // moves the model origin to the shoulder.
            Vec3 localStart = shoulder.m_82546_(handPos);

            Vec3 aim = handPos.m_82546_(shoulder);
            // When shoulder and hand nearly coincide, the viewer's look vector is used as the
            // direction, so no near-zero vector gets normalized.
            if (aim.m_82556_() < 0.0001D) {
                aim = local.m_20154_();
            }
            // Example: a distance of 8.85 gives 0.5, a distance of 30 clamps to 1.12, and a
            // distance of 0.5 clamps to 0.08.
            directedLengthScale = armLengthScale(aim.m_82553_());
            setDirectedRotation(aim);
            poseStack.m_85836_();
            try {
                poseStack.m_85837_(localStart.f_82479_, localStart.f_82480_, localStart.f_82481_);
                // Renders with the fixed packed light 15728880 (equal to 0x00F000F0) and ignores
                // the packedLight argument.
                super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
            } finally {
                // Reset even if rendering throws, so a later render doesn't reuse a stale
                // direction.
                directedRender = false;
                directedLengthScale = 1.0F;
                poseStack.m_85849_();
            }
        }
        // Called after the pose pop, so the block sits at the hand's own origin and not at the
        // shoulder.
        renderCarriedBlock(entity, poseStack, bufferSource);
    }

    @Override
    protected void applyRotations(InvisibleProvidenceHandEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick) {
        float renderYaw = directedRender ? directedYaw : Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float renderPitch = directedRender ? directedPitch : Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // A yaw of 0 gives a model turn of 180 degrees.
        float modelYaw = 180.0F - renderYaw;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(modelYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-renderPitch));
        if (directedRender) {
            // Only the model's local z axis is stretched, after rotation, so the arm lengthens
            // toward the hand without thickening.
            poseStack.m_85841_(1.0F, 1.0F, directedLengthScale);
        }
    }

    @Override
    public RenderType getRenderType(InvisibleProvidenceHandEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_234338_(texture);
    }

    private void setDirectedRotation(Vec3 direction) {
        Vec3 dir = direction.m_82541_();
        // Yaw comes from atan2(z, x) minus 90 degrees: direction (0,0,1) gives 90 - 90 = 0, and
        // direction (1,0,0) gives -90.
        directedYaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Pitch is negated elevation: straight up (0,1,0) has a horizontal length of 0, giving
        // atan2(1, 0) = 90 and a pitch of -90.
        directedPitch = (float) -(Mth.m_14136_(dir.f_82480_, horizontal) * (180.0D / Math.PI));
        directedRender = true;
    }

    private float armLengthScale(double distance) {
        float raw = (float) (distance / MODEL_ARM_BLOCK_LENGTH);
        return Mth.m_14036_(raw, 0.08F, 1.12F);
    }

    private boolean canSee(InvisibleProvidenceHandEntity entity, Player player) {
        // The owner always sees its own hand when its id string equals the stored owner id.
        if (player.m_20149_().equals(entity.getOwnerUUID())) return true;
        return ZenmeVioBridge.readBool(player, "SixEyes");
    }

    private Entity ownerEntity(InvisibleProvidenceHandEntity entity, Player fallback) {
        String ownerId = entity.getOwnerUUID();
        // Falls back to the local player when the id is empty, can't be parsed as a UUID, or
        // matches no player in the level.
        if (ownerId == null || ownerId.isEmpty()) return fallback;
        try {
            Player found = fallback.m_9236_().m_46003_(UUID.fromString(ownerId));
            return found != null ? found : fallback;
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private void renderCarriedBlock(InvisibleProvidenceHandEntity entity, PoseStack poseStack, MultiBufferSource bufferSource) {
        int stateId = entity.getCarriedBlockStateId();
        // A state id of zero or below means nothing is carried.
        if (stateId <= 0) return;

        BlockState state = Block.m_49803_(stateId);
        if (state == null || state.m_60795_()) return;

        poseStack.m_85836_();
        try {
            // Steps act on the vertices in reverse order: the block's unit cube is first centered
            // by the -0.5 shift, then shrunk to 0.62, spun about the vertical axis and lowered
            // 0.12.
            poseStack.m_85837_(0.0D, -0.12D, 0.0D);
            // f_19797_ modulo 360, times 5 degrees: at 100 ticks the block is turned 500 degrees,
            // which looks the same as 140.
            float spin = (entity.f_19797_ % 360) * 5.0F;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
            poseStack.m_85841_(0.62F, 0.62F, 0.62F);
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
            Minecraft.m_91087_().m_91289_().m_110912_(state, poseStack, bufferSource, 15728880,
                    OverlayTexture.f_118083_);
        } finally {
            poseStack.m_85849_();
        }
    }
}
