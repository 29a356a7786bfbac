// Stand-in for Forge's IForgeRegistry (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
	ResourceKey<Registry<V>> getRegistryKey();

	/** null when nothing is registered under the id. */
	V getValue(ResourceLocation key);

	/** null when the value is not registered here. */
	ResourceLocation getKey(V value);

	boolean containsKey(ResourceLocation key);
}
