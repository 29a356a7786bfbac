// Stand-in for Minecraft's TextureAtlasSprite (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One sprite of an atlas, known by its texture name. */
public record TextureAtlasSprite(ResourceLocation name) {
}
