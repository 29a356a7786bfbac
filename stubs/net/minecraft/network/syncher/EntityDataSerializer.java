// Stand-in for Minecraft's EntityDataSerializer (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.syncher;

/** The kind of value a synced entity data slot holds. */
public final class EntityDataSerializer<T> {
	private final String name;

	EntityDataSerializer(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
