/*
 * Defines seven named boxes on a humanoid-sized frame and exposes each one as a public final
 * field, so code outside the model can take single parts. The constructor looks up every part by
 * the same name createBodyLayer gave it. m_7695_ draws all seven in one pass. m_6973_ is empty, so
 * none of the parts is posed from the entity by this class.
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
 * Source of the tracksuit armor pieces; AuraClientItemExtensions moves its parts into a
 * HumanoidModel. The art is not part of the mod's sources, so each part is a plain box placed where
 * a humanoid's body, arms, legs and feet are.
 */
public class SubaruTracksuitModel<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("aura_monster_ct", "subaru_tracksuit"), "main");
	/**
	 * The capital T is part of the name; the constructor and createBodyLayer both spell it
	 * "Torso", and a change in one place alone makes the lookup miss.
	 */
	public final ModelPart Torso;
	public final ModelPart leftArm;
	public final ModelPart rightArm;
	public final ModelPart leftLeg;
	public final ModelPart rightLeg;
	public final ModelPart leftBoot;
	public final ModelPart rightBoot;

	/**
	 * Each lookup uses the exact string from createBodyLayer, so renaming a part means changing
	 * both methods together.
	 */
	public SubaruTracksuitModel(ModelPart root) {
		this.Torso = root.m_171324_("Torso");
		this.leftArm = root.m_171324_("leftArm");
		this.rightArm = root.m_171324_("rightArm");
		this.leftLeg = root.m_171324_("leftLeg");
		this.rightLeg = root.m_171324_("rightLeg");
		this.leftBoot = root.m_171324_("leftBoot");
		this.rightBoot = root.m_171324_("rightBoot");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		root.m_171599_("Torso", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
		// The arms mirror each other: leftArm is posed at x 5 with its box starting at -1,
		// rightArm at x -5 with its box starting at -3, so both boxes lie outward from the torso.
		root.m_171599_("leftArm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
		root.m_171599_("rightArm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
		// The legs sit 1.9 either side of the middle, both posed at y 12, below the 12-high torso
		// posed at 0.
		root.m_171599_("leftLeg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
		root.m_171599_("rightLeg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
		// Each boot takes the same pose numbers as its leg, 1.9, 12, 0 on the left and -1.9, 12, 0
		// on the right, so a boot and its leg share one pivot.
		root.m_171599_("leftBoot", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-2.0F, 9.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
		root.m_171599_("rightBoot", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-2.0F, 9.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Torso, arms, legs and boots are drawn one after another with the same light, overlay and
		// colour, so all seven parts look alike.
		for (ModelPart part : new ModelPart[] {Torso, leftArm, rightArm, leftLeg, rightLeg, leftBoot, rightBoot}) {
			part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		}
	}
}
