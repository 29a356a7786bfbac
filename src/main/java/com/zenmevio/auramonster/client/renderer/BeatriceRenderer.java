/*
 * Draws BeatriceEntity with GeckoLib's GeoEntityRenderer, handing it a new BeatriceModel for every
 * renderer that is built.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.BeatriceModel;
import com.zenmevio.auramonster.entity.BeatriceEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BeatriceRenderer extends GeoEntityRenderer<BeatriceEntity> {
	public BeatriceRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new BeatriceModel());
	}
}
