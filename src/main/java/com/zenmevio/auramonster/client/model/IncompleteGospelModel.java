/*
 * GeckoLib model for IncompleteGospelItem that returns fixed geometry, texture and animation paths
 * in the aura_monster_ct namespace; the texture lives under textures/item rather than
 * textures/entities.
 */
package com.zenmevio.auramonster.client.model;

import com.zenmevio.auramonster.item.IncompleteGospelItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class IncompleteGospelModel extends GeoModel<IncompleteGospelItem> {
	@Override
	public ResourceLocation getModelResource(IncompleteGospelItem animatable) {
		return new ResourceLocation("aura_monster_ct", "geo/incomplete_gospel.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(IncompleteGospelItem animatable) {
		return new ResourceLocation("aura_monster_ct", "textures/item/incomplete_gospel.png");
	}

	@Override
	public ResourceLocation getAnimationResource(IncompleteGospelItem animatable) {
		return new ResourceLocation("aura_monster_ct", "animations/incomplete_gospel.animation.json");
	}
}
