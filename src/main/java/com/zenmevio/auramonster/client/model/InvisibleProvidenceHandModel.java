/*
 * GeckoLib model for InvisibleProvidenceHandEntity that returns fixed geometry, texture and
 * animation paths in the aura_monster_ct namespace, so each hand entity uses the same model files
 * whatever its state.
 */
package com.zenmevio.auramonster.client.model;

import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class InvisibleProvidenceHandModel extends GeoModel<InvisibleProvidenceHandEntity> {
	@Override
	public ResourceLocation getModelResource(InvisibleProvidenceHandEntity entity) {
		return new ResourceLocation("aura_monster_ct", "geo/invisible_providence_hand.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(InvisibleProvidenceHandEntity entity) {
		return new ResourceLocation("aura_monster_ct", "textures/entities/invisible_providence_hand.png");
	}

	@Override
	public ResourceLocation getAnimationResource(InvisibleProvidenceHandEntity entity) {
		return new ResourceLocation("aura_monster_ct", "animations/invisible_providence_hand.animation.json");
	}
}
