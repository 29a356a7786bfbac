/*
 * GeckoLib model for MinyaStakeEntity that returns fixed paths in the aura_monster_ct namespace;
 * its geometry file carries an _01 suffix while the texture and animation files do not.
 */
package com.zenmevio.auramonster.client.model;

import com.zenmevio.auramonster.entity.MinyaStakeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MinyaStakeModel extends GeoModel<MinyaStakeEntity> {
	@Override
	public ResourceLocation getModelResource(MinyaStakeEntity entity) {
		return new ResourceLocation("aura_monster_ct", "geo/minya_stake_01.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(MinyaStakeEntity entity) {
		return new ResourceLocation("aura_monster_ct", "textures/entities/minya_stake.png");
	}

	@Override
	public ResourceLocation getAnimationResource(MinyaStakeEntity entity) {
		return new ResourceLocation("aura_monster_ct", "animations/minya_stake.animation.json");
	}
}
