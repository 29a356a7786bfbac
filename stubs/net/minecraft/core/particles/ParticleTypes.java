// Stand-in for Minecraft's ParticleTypes (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * The vanilla particle types the mod spawns. f_123794_ takes a block state; the rest take no settings and are registered
 * in the particle type registry when this class loads. Their vanilla ids are not known here, so each is registered under
 * its field name, but for the snowflake that AlShamakClientEffects.spawnSnow names.
 */
public class ParticleTypes {
	public static final SimpleParticleType f_123747_ = register("f_123747_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123750_ = register("f_123750_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123755_ = register("f_123755_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123760_ = register("f_123760_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123765_ = register("f_123765_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123767_ = register("f_123767_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123783_ = register("f_123783_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123789_ = register("f_123789_", new SimpleParticleType(false));
	public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false) {
	};
	public static final SimpleParticleType f_123798_ = register("f_123798_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123808_ = register("f_123808_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123809_ = register("f_123809_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123810_ = register("f_123810_", new SimpleParticleType(false));
	public static final SimpleParticleType f_123813_ = register("f_123813_", new SimpleParticleType(false));
	public static final SimpleParticleType f_175821_ = register("snowflake", new SimpleParticleType(false));
	public static final SimpleParticleType f_235898_ = register("f_235898_", new SimpleParticleType(false));

	private static SimpleParticleType register(String id, SimpleParticleType type) {
		ForgeRegistry.of(ForgeRegistries.Keys.PARTICLE_TYPES).register(new ResourceLocation("minecraft", id), type);
		return type;
	}
}
