/*
 * Binds the two Minya particle types to their sprite-set providers when the client-side mod bus
 * posts the particle provider registration event.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.client.particle.MinyaShardParticle;
import com.zenmevio.auramonster.client.particle.MinyaShatterParticle;
import com.zenmevio.auramonster.init.AuraMonsterModParticleTypes;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class AuraMonsterModParticles {
   @SubscribeEvent
   public static void registerParticles(RegisterParticleProvidersEvent event) {
      // registerSpriteSet hands the sprites loaded for each type to its provider factory.
      event.registerSpriteSet((ParticleType)AuraMonsterModParticleTypes.MINYA_SHARD.get(), MinyaShardParticle::provider);
      event.registerSpriteSet((ParticleType)AuraMonsterModParticleTypes.MINYA_SHATTER.get(), MinyaShatterParticle::provider);
   }
}
