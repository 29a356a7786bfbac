/*
 * GeckoLib model for BeatriceEntity that returns fixed geometry, texture and animation paths in
 * the aura_monster_ct namespace, so every Beatrice entity renders identically regardless of its
 * state.
 */
package com.zenmevio.auramonster.client.model;

import com.zenmevio.auramonster.entity.BeatriceEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BeatriceModel extends GeoModel<BeatriceEntity> {
	@Override
	public ResourceLocation getModelResource(BeatriceEntity entity) {
		return new ResourceLocation("aura_monster_ct", "geo/beatrice.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(BeatriceEntity entity) {
		return new ResourceLocation("aura_monster_ct", "textures/entities/beatrice.png");
	}

	@Override
	public ResourceLocation getAnimationResource(BeatriceEntity entity) {
		return new ResourceLocation("aura_monster_ct", "animations/beatrice.animation.json");
	}
}
