// Stand-in for Minecraft's MobCategory (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER,
	CREATURE,
	MISC
}
