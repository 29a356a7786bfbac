// Stand-in for Minecraft's HolderGetter (not served here): plain replacement written from this mod's callers.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
	// get: the registered entry under the key
	Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
