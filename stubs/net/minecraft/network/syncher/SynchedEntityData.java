// Stand-in for Minecraft's SynchedEntityData (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.entity.Entity;

/** An entity's synced values, one per accessor id. Ids are numbered per class, after the superclass's ones. */
public class SynchedEntityData {
	private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

	private final Entity entity;
	private final Map<Integer, Object> values = new HashMap<>();
	/** The ids set to a new value since the host's mirror last copied them to the client. */
	private final Set<Integer> dirty = new HashSet<>();

	public SynchedEntityData(Entity entity) {
		this.entity = entity;
	}

	// defineId
	public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
		int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstIdOf);
		if (id > 254)
			throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
		NEXT_ID.put(owner, id + 1);
		return new EntityDataAccessor<>(id, serializer);
	}

	// The first free id of a class: the next one of its nearest superclass that defined any.
	private static int firstIdOf(Class<?> owner) {
		for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
			Integer next = NEXT_ID.get(c);
			if (next != null)
				return next;
		}
		return 0;
	}

	// define: the slot's starting value; each id once
	public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
		if (values.containsKey(accessor.m_135015_()))
			throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + " in " + entity.getClass().getName());
		values.put(accessor.m_135015_(), value);
	}

	@SuppressWarnings("unchecked")
	public <T> T m_135370_(EntityDataAccessor<T> accessor) {
		if (!values.containsKey(accessor.m_135015_()))
			throw new IllegalArgumentException("Unknown data item " + accessor + " in " + entity.getClass().getName());
		return (T) values.get(accessor.m_135015_());
	}

	public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
		if (!Objects.equals(m_135370_(accessor), value)) {
			values.put(accessor.m_135015_(), value);
			dirty.add(accessor.m_135015_());
		}
	}

	/**
	 * The host's client mirror: a new client copy takes all of the server entity's values, a known one only those
	 * set to a new value since the last copy, as vanilla sends only changed values.
	 */
	public void copyFrom(SynchedEntityData other, boolean all) {
		for (Map.Entry<Integer, Object> value : other.values.entrySet()) {
			if (all || other.dirty.contains(value.getKey()))
				values.put(value.getKey(), value.getValue());
		}
		other.dirty.clear();
	}

	/** Values a packet brought to the client. */
	public void assignValues(List<DataValue<?>> packed) {
		for (DataValue<?> value : packed)
			values.put(value.id(), value.value());
	}

	/** One slot's value as sent to a client. */
	public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
		// create
		public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> accessor, T value) {
			return new DataValue<>(accessor.m_135015_(), accessor.serializer(), value);
		}
	}
}
