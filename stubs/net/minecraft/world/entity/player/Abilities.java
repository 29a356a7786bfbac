// Stand-in for Minecraft's Abilities (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.player;

public class Abilities {
	/** Creative building: items are not used up. */
	public boolean f_35937_;
}
