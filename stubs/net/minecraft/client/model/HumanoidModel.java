// Stand-in for Minecraft's HumanoidModel (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A head, hat, body, two arms and two legs, found by name under the root part. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
	public final ModelPart f_102808_;
	public final ModelPart f_102809_;
	public final ModelPart f_102810_;
	public final ModelPart f_102811_;
	public final ModelPart f_102812_;
	public final ModelPart f_102813_;
	public final ModelPart f_102814_;
	public boolean f_102817_;

	public HumanoidModel(ModelPart root) {
		this.f_102808_ = root.m_171324_("head");
		this.f_102809_ = root.m_171324_("hat");
		this.f_102810_ = root.m_171324_("body");
		this.f_102811_ = root.m_171324_("right_arm");
		this.f_102812_ = root.m_171324_("left_arm");
		this.f_102813_ = root.m_171324_("right_leg");
		this.f_102814_ = root.m_171324_("left_leg");
	}

	/** Head follows the look angles (degrees); arms and legs swing in opposite pairs while walking. */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
		f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
		f_102809_.f_104204_ = f_102808_.f_104204_;
		f_102809_.f_104203_ = f_102808_.f_104203_;
		float swing = (float) Math.cos(limbSwing * 0.6F) * limbSwingAmount;
		f_102811_.f_104203_ = swing;
		f_102812_.f_104203_ = -swing;
		f_102813_.f_104203_ = -swing;
		f_102814_.f_104203_ = swing;
		// A crouch leans the body forward.
		f_102810_.f_104203_ = f_102817_ ? 0.5F : 0.0F;
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
			float blue, float alpha) {
		for (ModelPart part : List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_))
			part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
	}
}
