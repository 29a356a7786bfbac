// Stand-in for Minecraft's ParticleEngine (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes particles through the providers registered for their types, and plain particles of the vanilla
 * types, and ticks them; drawing is dropped. Other types without a provider make no particle.
 */
public class ParticleEngine {
	private static final Logger LOGGER = LoggerFactory.getLogger(ParticleEngine.class);

	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	/** The live particles, each with the type it was made for. */
	private final Map<Particle, ParticleType<?>> particles = new LinkedHashMap<>();

	/** Registers a provider built on the type's sprite set, read from assets/NS/particles/NAME.json. */
	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		providers.put(type, registration.create(new Sprites(spriteNames(ForgeRegistries.PARTICLE_TYPES.getKey(type)))));
	}

	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y, double z,
			double dx, double dy, double dz) {
		// Only settings-free types make particles here, and such a type is its own options.
		if (!(options instanceof ParticleType<?> type))
			return null;
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(type);
		Particle particle = provider != null ? provider.m_6966_(options, level, x, y, z, dx, dy, dz)
				: vanilla(type) ? new Plain(level, x, y, z, dx, dy, dz) : null;
		if (particle != null)
			particles.put(particle, type);
		return particle;
	}

	private static boolean vanilla(ParticleType<?> type) {
		ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
		return id != null && id.m_135827_().equals("minecraft");
	}

	public List<Particle> particles() {
		return List.copyOf(particles.keySet());
	}

	public ParticleType<?> typeOf(Particle particle) {
		return particles.get(particle);
	}

	/** One client tick of every live particle; dead ones are dropped. */
	public void tick() {
		for (Particle particle : List.copyOf(particles.keySet())) {
			particle.m_5989_();
			if (!particle.m_107276_())
				particles.remove(particle);
		}
	}

	/** The sprites named by the type's definition, each a texture in textures/particle/; what is missing is logged. */
	private static List<TextureAtlasSprite> spriteNames(ResourceLocation type) {
		List<TextureAtlasSprite> sprites = new ArrayList<>();
		String path = "assets/" + type.m_135827_() + "/particles/" + type.m_135815_() + ".json";
		InputStream stream = ParticleEngine.class.getClassLoader().getResourceAsStream(path);
		if (stream == null)
			LOGGER.error("Missing particle definition {} for {}", path, type);
		else {
			try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				for (JsonElement texture : json.getAsJsonArray("textures")) {
					ResourceLocation sprite = new ResourceLocation(texture.getAsString());
					String png = "assets/" + sprite.m_135827_() + "/textures/particle/" + sprite.m_135815_() + ".png";
					if (ParticleEngine.class.getClassLoader().getResource(png) == null)
						LOGGER.error("Missing particle texture {} for {}", png, type);
					sprites.add(new TextureAtlasSprite(sprite));
				}
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("bad particle definition " + path, e);
			}
		}
		// Without a definition the missing texture is the one sprite.
		if (sprites.isEmpty())
			sprites.add(new TextureAtlasSprite(new ResourceLocation("missingno")));
		return sprites;
	}

	/** A vanilla type's particle: it moves and ages as any particle does; how it looks is not drawn here. */
	private static final class Plain extends Particle {
		Plain(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
			super(level, x, y, z);
			f_107215_ = dx;
			f_107216_ = dy;
			f_107217_ = dz;
		}

		@Override
		public ParticleRenderType m_7556_() {
			return ParticleRenderType.f_107431_;
		}
	}

	/** Builds a type's provider from its sprite set. */
	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
		@Override
		public TextureAtlasSprite m_5819_(int age, int lifetime) {
			return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
		}

		@Override
		public TextureAtlasSprite m_213979_(RandomSource random) {
			return sprites.get(random.m_188503_(sprites.size()));
		}
	}
}
