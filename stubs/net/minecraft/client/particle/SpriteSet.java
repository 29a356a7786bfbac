// Stand-in for Minecraft's SpriteSet (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of one particle type. */
public interface SpriteSet {
	/** The sprite for this point of a lifetime: index 0 at age 0, the last one at age == lifetime. */
	TextureAtlasSprite m_5819_(int age, int lifetime);

	TextureAtlasSprite m_213979_(RandomSource random);
}
