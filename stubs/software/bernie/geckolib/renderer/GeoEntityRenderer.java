// Stand-in for GeckoLib's GeoEntityRenderer (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders a GeckoLib entity: runs its animation controllers, poses the stack through
 * applyRotations and picks the render type; the model itself is not drawn.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
	protected final GeoModel<T> model;

	public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
		super(renderManager);
		this.model = model;
	}

	@Override
	public ResourceLocation m_5478_(T animatable) {
		return model.getTextureResource(animatable);
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight) {
		poseStack.m_85836_();
		try {
			model.handleAnimations(entity, entity.m_19879_(), new AnimationState<>(entity, partialTick));
			applyRotations(entity, poseStack, entity.f_19797_ + partialTick, entityYaw, partialTick);
			getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
		} finally {
			poseStack.m_85849_();
		}
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	/** Turns the model to face the entity's yaw. */
	protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
			float partialTick) {
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
	}

	public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
			float partialTick) {
		return RenderType.m_110452_(texture);
	}
}
