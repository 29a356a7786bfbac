// Stand-in for Minecraft's Registry (not served here): plain replacement written from this mod's callers.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/** Ids to values of one kind. The entries live in Forge's registry of the same name, so both see the same ones. */
public class Registry<T> {
	private final ForgeRegistry<T> entries;

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.entries = ForgeRegistry.of(key);
	}

	// register a vanilla entry under minecraft:id
	public static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
		registry.entries.register(new ResourceLocation(id), value);
		return value;
	}

	// getKey: null when the value is not registered
	public ResourceLocation m_7981_(T value) {
		return entries.getKey(value);
	}

	// getOptional by key
	public Optional<T> m_123009_(ResourceKey<T> key) {
		return Optional.ofNullable(entries.getValue(key.m_135782_()));
	}

	// getHolder by key, holding the registered value
	public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
		return m_123009_(key).map(value -> new Holder.Reference<>(key, value));
	}
}
