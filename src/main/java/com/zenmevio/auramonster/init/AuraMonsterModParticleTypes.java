/*
 * Declares two simple particle types in the aura_monster_ct namespace, built only when Forge fires
 * particle-type registration.
 */
package com.zenmevio.auramonster.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom particle types. {@link #MINYA_SHARD} overrides the particle limiter,
 * {@link #MINYA_SHATTER} does not.
 */
public class AuraMonsterModParticleTypes {

	public static final DeferredRegister<ParticleType<?>> REGISTRY =
			DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "aura_monster_ct");

	/**
	 * The constructor argument true is the override-limiter flag.
	 */
	public static final RegistryObject<SimpleParticleType> MINYA_SHARD =
			REGISTRY.register("minya_shard", () -> new SimpleParticleType(true));

	/**
	 * With false, this type stays subject to the particle limiter.
	 */
	public static final RegistryObject<SimpleParticleType> MINYA_SHATTER =
			REGISTRY.register("minya_shatter", () -> new SimpleParticleType(false));
}
