// Stand-in for Minecraft's EntityDataAccessor (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.syncher;

/** A synced data slot: its id within the entity class and the kind of value. */
public class EntityDataAccessor<T> {
	private final int id;
	private final EntityDataSerializer<T> serializer;

	public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
		this.id = id;
		this.serializer = serializer;
	}

	EntityDataSerializer<T> serializer() {
		return serializer;
	}

	// getId
	public int m_135015_() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EntityDataAccessor<?> a && a.id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "<entity data: " + id + " " + serializer + ">";
	}
}
