// Stand-in for Minecraft's EquipmentSlot (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

public enum EquipmentSlot {
	MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
