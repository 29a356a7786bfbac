// Stand-in for Photon's RemoveBlockEffectCommand (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import net.minecraft.core.BlockPos;

/** Its position has no setter; callers write the private field pos. */
public class RemoveBlockEffectCommand extends EffectCommand {
	private BlockPos pos;
	private boolean force;

	public void setForce(boolean force) {
		this.force = force;
	}
}
