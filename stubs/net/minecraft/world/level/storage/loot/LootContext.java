// Stand-in for Minecraft's LootContext (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** What a loot roll knows: the table being rolled and the random source it rolls with. */
public class LootContext {
	private final ResourceLocation queriedLootTableId;
	private final RandomSource random;

	public LootContext(ResourceLocation queriedLootTableId, RandomSource random) {
		this.queriedLootTableId = queriedLootTableId;
		this.random = random;
	}

	/** Forge: the id of the table being rolled. */
	public ResourceLocation getQueriedLootTableId() {
		return queriedLootTableId;
	}

	public RandomSource m_230907_() {
		return random;
	}
}
