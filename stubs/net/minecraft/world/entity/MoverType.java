// Stand-in for Minecraft's MoverType (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

public enum MoverType {
	SELF
}
