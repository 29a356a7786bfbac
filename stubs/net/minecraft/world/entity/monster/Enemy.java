// Stand-in for Minecraft's Enemy (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
