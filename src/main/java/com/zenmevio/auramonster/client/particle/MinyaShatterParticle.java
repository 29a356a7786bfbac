/*
 * Client-only textured particle with twice a shard's box whose sprite cycles through indices 1 to
 * 6 of its SpriteSet. Its f_107231_ offset from f_107204_ also grows every tick. The constructor
 * takes its motion from dx, dy and dz and starts on index 1. Each tick after the base update,
 * unless f_107220_ is set, it advances the sprite, applies and then grows spin, and damps the
 * motion by 0.82. The nested Provider builds one particle per m_6966_ call from the SpriteSet it
 * holds.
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
public class MinyaShatterParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Used and then raised by 0.018 on every tick, so the first three ticks offset by 0.22, 0.238
     * and 0.256.
     */
    private float spin = 0.22F;

    public static Provider provider(SpriteSet sprites) {
        return new Provider(sprites);
    }

    protected MinyaShatterParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.m_107250_(0.24F, 0.24F);
        this.f_107663_ *= 1.35F + this.f_107223_.m_188501_() * 0.65F;
        this.f_107225_ = 18 + this.f_107223_.m_188503_(8);
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.m_108337_(sprites.m_5819_(1, 6));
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
        if (!this.f_107220_) {
            // / and % share precedence and group left to right, so the index is 1 + (f_107224_ /
            // 2) % 6. Each index holds for two values and the cycle wraps after twelve: 7 gives 4
            // and 12 gives 1.
            this.m_108337_(sprites.m_5819_(1 + this.f_107224_ / 2 % 6, 6));
            this.f_107231_ = this.f_107204_ + spin;
            spin += 0.018F;
            // At 0.82 per tick, about 14% of the motion remains after ten ticks (0.82^10 ≈ 0.137),
            // a faster fade than the shard's.
            this.f_107215_ *= 0.82D;
            this.f_107216_ *= 0.82D;
            this.f_107217_ *= 0.82D;
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new MinyaShatterParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
