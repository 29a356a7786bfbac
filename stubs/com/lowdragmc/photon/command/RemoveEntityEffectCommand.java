// Stand-in for Photon's RemoveEntityEffectCommand (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import java.util.List;

import net.minecraft.world.entity.Entity;

public class RemoveEntityEffectCommand extends EffectCommand {
	private List<Entity> entities = List.of();
	private boolean force;

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
