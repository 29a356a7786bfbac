// Stand-in for Minecraft's Rarity (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item;

public enum Rarity {
	COMMON,
	UNCOMMON,
	RARE,
	EPIC
}
