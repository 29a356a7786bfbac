// Stand-in for Minecraft's DamageType (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id (used for death messages) and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
}
