/*
 * Renders IncompleteGospelItem through GeckoLib's GeoItemRenderer, with each renderer instance
 * creating its own IncompleteGospelModel.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.IncompleteGospelModel;
import com.zenmevio.auramonster.item.IncompleteGospelItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class IncompleteGospelRenderer extends GeoItemRenderer<IncompleteGospelItem> {
    public IncompleteGospelRenderer() {
        super(new IncompleteGospelModel());
    }
}
