/*
 * Renders the Subaru armor item through GeckoLib with its armor model, adding one bone-visibility
 * rule on top of the base per-slot behavior.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.SubaruArmorModel;
import com.zenmevio.auramonster.item.SubaruArmorItem;

import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class SubaruArmorRenderer extends GeoArmorRenderer<SubaruArmorItem> {

  public SubaruArmorRenderer() {
    super(new SubaruArmorModel());
  }

  @Override
  protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
    // The base visibility is applied first, and the head bone override has to come after it or it
    // would be hidden again.
    super.applyBoneVisibilityBySlot(currentSlot);
    // Also show the head bone when rendering the chest piece
    if (currentSlot == EquipmentSlot.CHEST) {
      setBoneVisible(getHeadBone(), true);
    }
  }
}
