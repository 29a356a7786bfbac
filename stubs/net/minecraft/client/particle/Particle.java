// Stand-in for Minecraft's Particle (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** A short-lived visual point in the client level that moves and ages each client tick. */
public abstract class Particle {
	protected final ClientLevel level;
	protected final RandomSource f_107223_ = RandomSource.m_216327_();
	protected double x;
	protected double y;
	protected double z;
	protected double f_107215_;
	protected double f_107216_;
	protected double f_107217_;
	protected boolean f_107219_ = true;
	protected boolean f_107220_;
	protected int f_107224_;
	protected int f_107225_;
	protected float f_107226_;
	protected float f_107231_;
	protected float f_107204_;
	protected float width = 0.6F;
	protected float height = 1.8F;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		// Lives 4 to 40 ticks unless the subclass sets its own lifetime.
		this.f_107225_ = 4 + f_107223_.m_188503_(37);
	}

	public void m_107250_(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Ages the particle, removes it at the end of its lifetime, else applies gravity, motion and drag. */
	public void m_5989_() {
		f_107204_ = f_107231_;
		if (f_107224_++ >= f_107225_) {
			f_107220_ = true;
			return;
		}
		f_107216_ -= 0.04D * f_107226_;
		x += f_107215_;
		y += f_107216_;
		z += f_107217_;
		f_107215_ *= 0.98D;
		f_107216_ *= 0.98D;
		f_107217_ *= 0.98D;
	}

	/** Packed block and sky light; without a light engine every spot counts as fully lit. */
	public int m_6355_(float partialTick) {
		return 0xF000F0;
	}

	public abstract ParticleRenderType m_7556_();

	public boolean m_107276_() {
		return !f_107220_;
	}
}
