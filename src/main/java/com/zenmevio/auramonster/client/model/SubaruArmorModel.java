/*
 * GeckoLib model for SubaruArmorItem that returns fixed geometry, texture and animation paths in
 * the aura_monster_ct namespace, with the texture under textures/models/armor.
 */
package com.zenmevio.auramonster.client.model;

import com.zenmevio.auramonster.item.SubaruArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SubaruArmorModel extends GeoModel<SubaruArmorItem> {
	@Override
	public ResourceLocation getModelResource(SubaruArmorItem item) {
		return new ResourceLocation("aura_monster_ct", "geo/subaru_armor.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(SubaruArmorItem item) {
		return new ResourceLocation("aura_monster_ct", "textures/models/armor/subaru_armor.png");
	}

	@Override
	public ResourceLocation getAnimationResource(SubaruArmorItem item) {
		return new ResourceLocation("aura_monster_ct", "animations/subaru_armor.animation.json");
	}
}
