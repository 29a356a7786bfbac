// Stand-in for Minecraft's MobEffectCategory (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.effect;

public enum MobEffectCategory {
	BENEFICIAL,
	HARMFUL,
	NEUTRAL
}
