// Stand-in for Photon's effect-spawning commands (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import net.minecraft.world.phys.Vec3;

/** The placement settings shared by the entity and block effect commands. */
public abstract class PlaceEffectCommand extends EffectCommand {
	private Vec3 offset = Vec3.f_82478_;
	private Vec3 rotation = Vec3.f_82478_;
	private Vec3 scale = new Vec3(1.0D, 1.0D, 1.0D);
	private int delay;
	private boolean forcedDeath;
	private boolean allowMulti;

	public void setOffset(Vec3 offset) {
		this.offset = offset;
	}

	public void setRotation(Vec3 rotation) {
		this.rotation = rotation;
	}

	public void setScale(Vec3 scale) {
		this.scale = scale;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setForcedDeath(boolean forcedDeath) {
		this.forcedDeath = forcedDeath;
	}

	public void setAllowMulti(boolean allowMulti) {
		this.allowMulti = allowMulti;
	}
}
