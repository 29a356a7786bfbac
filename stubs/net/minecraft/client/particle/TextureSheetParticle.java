// Stand-in for Minecraft's TextureSheetParticle (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A camera-facing quad particle showing one sprite of a sprite set. */
public abstract class TextureSheetParticle extends Particle {
	protected TextureAtlasSprite sprite;
	/** Quad half-size, 0.1 to 0.2 blocks. */
	protected float f_107663_;

	protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
		this.f_107663_ = 0.1F + f_107223_.m_188501_() * 0.1F;
	}

	public void m_108337_(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	public void m_108339_(SpriteSet sprites) {
		m_108337_(sprites.m_213979_(f_107223_));
	}
}
