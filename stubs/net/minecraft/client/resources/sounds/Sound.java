// Stand-in for Minecraft's Sound (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One playable sound file of a sound event. */
public record Sound(ResourceLocation location) {
}
