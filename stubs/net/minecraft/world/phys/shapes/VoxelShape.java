// Stand-in for Minecraft's VoxelShape (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape as one box inside the unit cube, or nothing. */
public class VoxelShape {
	private final AABB box;

	VoxelShape(AABB box) {
		this.box = box;
	}

	public boolean m_83281_() {
		return box == null;
	}

	// bounds; vanilla throws for an empty shape
	public AABB m_83215_() {
		if (box == null)
			throw new UnsupportedOperationException("No bounds for empty shape.");
		return box;
	}
}
