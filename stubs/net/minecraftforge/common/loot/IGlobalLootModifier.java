// Stand-in for Forge's IGlobalLootModifier (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.common.loot;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Changes the loot of every table rolled; read from data/<ns>/loot_modifiers by its codec. */
public interface IGlobalLootModifier {
	/** The "conditions" array of a modifier's JSON; no condition types exist here, so only [] decodes. */
	Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<LootItemCondition[]> parse(DynamicOps<T> ops, T input) {
			if (!(input instanceof JsonArray array))
				return DataResult.error(() -> "Loot conditions must be a JSON array: " + input);
			if (!array.isEmpty())
				return DataResult.error(() -> "Unknown loot condition type in " + array.get(0));
			return DataResult.success(new LootItemCondition[0]);
		}
	};

	ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

	Codec<? extends IGlobalLootModifier> codec();
}
