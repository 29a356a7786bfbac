/*
 * Client-only textured particle that spawns with a small fixed box, a rescaled f_107663_ and the
 * dx, dy, dz arguments as its motion. On each tick after the base update, unless f_107220_ is set,
 * it picks its sprite again from its SpriteSet with m_108339_. It then damps that motion by 0.88
 * and sets f_107231_ a fixed 0.16 past f_107204_. The nested Provider keeps one SpriteSet and
 * builds a new particle from it on each m_6966_ call.
 */
package com.zenmevio.auramonster.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MinyaShardParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    public static Provider provider(SpriteSet sprites) {
        return new Provider(sprites);
    }

    /**
     * The super call takes only the position, so dx, dy and dz reach the particle only through the
     * assignments below. If m_188501_() returns 0.5, the f_107663_ factor is 0.55 + 0.225 = 0.775.
     */
    protected MinyaShardParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.m_107250_(0.12F, 0.12F);
        this.f_107663_ *= 0.55F + this.f_107223_.m_188501_() * 0.45F;
        this.f_107225_ = 14 + this.f_107223_.m_188503_(8);
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.m_108339_(sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Skipped once the base tick has set f_107220_, so no sprite change or damping happens
        // after that.
        if (!this.f_107220_) {
            this.m_108339_(this.sprites);
            // At 0.88 per tick, about 28% of the spawn motion remains after ten ticks (0.88^10 ≈
            // 0.279).
            this.f_107215_ *= 0.88D;
            this.f_107216_ *= 0.88D;
            this.f_107217_ *= 0.88D;
            // Set from f_107204_ rather than added to f_107231_ itself, so the step is always 0.16
            // past f_107204_'s current value.
            this.f_107231_ = this.f_107204_ + 0.16F;
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new MinyaShardParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
