// Stand-in for Minecraft's RenderShape (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

public enum RenderShape {
	INVISIBLE,
	ENTITYBLOCK_ANIMATED,
	MODEL
}
