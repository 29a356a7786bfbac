// Stand-in for Photon's EntityEffectCommand (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import com.lowdragmc.photon.client.fx.EntityEffect;

import java.util.List;

import net.minecraft.world.entity.Entity;

public class EntityEffectCommand extends PlaceEffectCommand {
	private List<Entity> entities = List.of();
	private EntityEffect.AutoRotate autoRotate = EntityEffect.AutoRotate.NONE;

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	public void setAutoRotate(EntityEffect.AutoRotate autoRotate) {
		this.autoRotate = autoRotate;
	}
}
