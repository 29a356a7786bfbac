// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

/** Draws items with a custom renderer; the base draws nothing. */
public class BlockEntityWithoutLevelRenderer {
}
