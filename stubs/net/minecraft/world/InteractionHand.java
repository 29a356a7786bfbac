// Stand-in for Minecraft's InteractionHand (not served here): plain replacement written from this mod's callers.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND,
	OFF_HAND
}
