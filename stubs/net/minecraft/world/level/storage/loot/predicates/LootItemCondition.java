// Stand-in for Minecraft's LootItemCondition (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

/** A test a loot roll must pass. */
public interface LootItemCondition extends Predicate<LootContext> {
}
