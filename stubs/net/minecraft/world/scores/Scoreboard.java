// Stand-in for Minecraft's Scoreboard (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.scores;

/** Holds nothing yet: the mod builds its teams without adding them here. */
public class Scoreboard {
}
