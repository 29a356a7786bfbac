// Stand-in for Photon's EffectCommand (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import net.minecraft.resources.ResourceLocation;

/** A packet naming one effect by its resource location. */
public abstract class EffectCommand {
	private ResourceLocation location;

	public void setLocation(ResourceLocation location) {
		this.location = location;
	}
}
