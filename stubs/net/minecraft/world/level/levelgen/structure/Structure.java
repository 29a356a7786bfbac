// Stand-in for Minecraft's Structure (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.levelgen.structure;

/** A kind of generated structure (stronghold, city, ...), known by its registry id. */
public class Structure {
}
