// Stand-in for Forge's RegisterEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/** Posted on the mod bus once per registry; DeferredRegisters of that registry fill it then. */
public class RegisterEvent extends Event {
	private final ResourceKey<? extends Registry<?>> registryKey;

	public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
		this.registryKey = registryKey;
	}

	public ResourceKey<? extends Registry<?>> getRegistryKey() {
		return registryKey;
	}

	/** The host's loading step: one event per known registry, blocks and items first as later suppliers read them. */
	public static void postAll(IEventBus modBus) {
		modBus.post(new RegisterEvent(ForgeRegistries.Keys.BLOCKS));
		modBus.post(new RegisterEvent(ForgeRegistries.Keys.ITEMS));
		for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
			if (registry != ForgeRegistries.BLOCKS && registry != ForgeRegistries.ITEMS)
				modBus.post(new RegisterEvent(registry.getRegistryKey()));
		}
	}
}
