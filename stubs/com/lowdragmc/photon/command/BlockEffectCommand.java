// Stand-in for Photon's BlockEffectCommand (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.command;

import net.minecraft.core.BlockPos;

public class BlockEffectCommand extends PlaceEffectCommand {
	private BlockPos pos;
	private boolean checkState;

	public void setPos(BlockPos pos) {
		this.pos = pos;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
}
