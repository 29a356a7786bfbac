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
 * Makes particles through the providers registered for their types and ticks them; drawing is
 * dropped. Types without a provider make no particle.
 */
public class ParticleEngine {
	private static final Logger LOGGER = LoggerFactory.getLogger(ParticleEngine.class);

	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();

	/** Registers a provider built on the type's sprite set, read from assets/NS/particles/NAME.json. */
	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		providers.put(type, registration.create(new Sprites(spriteNames(ForgeRegistries.PARTICLE_TYPES.getKey(type)))));
	}

	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y, double z,
			double dx, double dy, double dz) {
		// Only settings-free types have providers here, and such a type is its own options.
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options);
		if (provider == null)
			return null;
		Particle particle = provider.m_6966_(options, level, x, y, z, dx, dy, dz);
		if (particle != null)
			particles.add(particle);
		return particle;
	}

	public List<Particle> particles() {
		return List.copyOf(particles);
	}

	/** One client tick of every live particle; dead ones are dropped. */
	public void tick() {
		for (Particle particle : List.copyOf(particles)) {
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
