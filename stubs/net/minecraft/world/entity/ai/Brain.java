// Stand-in for Minecraft's Brain (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** A mob's memories by type. */
public class Brain<E> {
	private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

	public <U> void m_21879_(MemoryModuleType<U> type, U value) {
		if (value == null)
			memories.remove(type);
		else
			memories.put(type, value);
	}

	public <U> void m_21936_(MemoryModuleType<U> type) {
		memories.remove(type);
	}
}
