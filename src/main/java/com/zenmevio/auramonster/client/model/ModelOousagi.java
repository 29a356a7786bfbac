/*
 * Builds and draws a one-part entity model. createBodyLayer defines a single part named body, the
 * constructor looks that name up in the root it is handed, and m_7695_ draws that part with the
 * pose stack, light, overlay and colour it receives. m_6973_ is empty, so the body never follows
 * the entity's limbs, age or head.
 */
package com.zenmevio.auramonster.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The Al Shamak rabbit's model. Its art is not part of the mod's sources, so the body is a plain
 * placeholder box.
 */
public class ModelOousagi<T extends Entity> extends EntityModel<T> {
	/**
	 * Pairs the namespace aura_monster_ct and the path oousagi with the layer name main, so the
	 * model can be found from this one constant.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("aura_monster_ct", "oousagi"), "main");
	private final ModelPart body;

	public ModelOousagi(ModelPart root) {
		// The string must be exactly the name createBodyLayer gives the part; any other name finds
		// no child under the root.
		this.body = root.m_171324_("body");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -6.0F, -4.0F, 6.0F, 6.0F, 8.0F), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
		return LayerDefinition.m_171565_(mesh, 32, 32);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Only the single body part exists, so drawing it draws the whole model.
		body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
