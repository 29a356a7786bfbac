// Stand-in for PlayerAnimator's PlayerAnimationRegistry (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Player animations from assets/NAMESPACE/player_animation/*.json on the class path (GeckoLib
 * format: an "animations" object of name -> {animation_length in seconds, loop}), read the first
 * time a namespace is asked for and keyed by NAMESPACE:name.
 */
public final class PlayerAnimationRegistry {
	private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();
	private static final Set<String> LOADED = new HashSet<>();

	private PlayerAnimationRegistry() {
	}

	public static synchronized KeyframeAnimation getAnimation(ResourceLocation id) {
		// Each namespace is read once, from the class path, on its first request and never again.
		// PlayerAnimator instead reads player animation assets through the resource manager on
		// every resource reload.
		if (LOADED.add(id.m_135827_()))
			load(id.m_135827_());
		return ANIMATIONS.get(id);
	}

	private static void load(String namespace) {
		String dir = "assets/" + namespace + "/player_animation/";
		try {
			Enumeration<URL> roots = PlayerAnimationRegistry.class.getClassLoader().getResources(dir);
			while (roots.hasMoreElements()) {
				for (URL file : jsonFiles(roots.nextElement(), dir)) {
					try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
						read(namespace, JsonParser.parseReader(reader));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// A broken file leaves the animations read so far.
		}
	}

	private static List<URL> jsonFiles(URL root, String dir) throws IOException {
		List<URL> files = new ArrayList<>();
		if ("jar".equals(root.getProtocol())) {
			JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				String name = entries.nextElement().getName();
				if (name.startsWith(dir) && name.endsWith(".json") && name.indexOf('/', dir.length()) < 0)
					files.add(new URL(root, name.substring(dir.length())));
			}
		} else {
			try (Stream<Path> paths = Files.list(Paths.get(root.toURI()))) {
				for (Path path : paths.filter(p -> p.toString().endsWith(".json")).toList())
					files.add(path.toUri().toURL());
			} catch (java.net.URISyntaxException e) {
				throw new IOException(e);
			}
		}
		return files;
	}

	private static void read(String namespace, JsonElement json) {
		JsonObject animations = json.getAsJsonObject().getAsJsonObject("animations");
		if (animations == null)
			return;
		for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
			JsonObject animation = entry.getValue().getAsJsonObject();
			int endTick = animation.has("animation_length")
					? (int) Math.ceil(animation.get("animation_length").getAsDouble() * 20.0D) : 0;
			JsonElement loop = animation.get("loop");
			boolean infinite = loop != null && loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean() && loop.getAsBoolean();
			// Only timing is kept: keyframes are dropped and returnToTick is always 0, so a
			// looping animation restarts from tick 0.
			ANIMATIONS.put(new ResourceLocation(namespace, entry.getKey()),
					new KeyframeAnimation(entry.getKey(), endTick, infinite, 0));
		}
	}
}
