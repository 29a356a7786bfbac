// Stand-in for Forge's CapabilityManager (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public final class CapabilityManager {
	private static final Map<String, Capability<?>> BY_TYPE = new HashMap<>();

	private CapabilityManager() {
	}

	/** The same Capability object for every token of the same type. */
	@SuppressWarnings("unchecked")
	public static synchronized <T> Capability<T> get(CapabilityToken<T> token) {
		return (Capability<T>) BY_TYPE.computeIfAbsent(token.getType(), Capability::new);
	}
}
