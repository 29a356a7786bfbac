// Stand-in for Minecraft's RegistryAccess (not served here): plain replacement written from this mod's callers.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** The server's view of all registries; every registry is the shared one of its name. */
public class RegistryAccess {
	// registryOrThrow
	public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
		return new Registry<>(key);
	}

	// lookupOrThrow
	public <T> HolderGetter<T> m_255025_(ResourceKey<? extends Registry<T>> key) {
		return m_175515_(key)::m_203636_;
	}
}
