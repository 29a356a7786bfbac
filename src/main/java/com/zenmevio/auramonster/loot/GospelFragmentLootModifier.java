/*
 * Adds one gospel fragment item to the loot rolled for three chest tables: stronghold library, end
 * city treasure and ancient city. Each table has its own chance, read from AuraBalance. doApply
 * asks chanceFor for the chance of the queried table and rolls once against it. chanceFor returns
 * 0 for any other table, or when either of two balance switches is off, and the roll is then
 * skipped. The codec carries only the base loot conditions, so a modifier entry needs nothing
 * beyond them.
 */
package com.zenmevio.auramonster.loot;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.init.AuraMonsterModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public final class GospelFragmentLootModifier extends LootModifier {
    public static final Codec<GospelFragmentLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
        .apply(instance, GospelFragmentLootModifier::new));
    private static final ResourceLocation STRONGHOLD_LIBRARY = new ResourceLocation("minecraft", "chests/stronghold_library");
    private static final ResourceLocation END_CITY = new ResourceLocation("minecraft", "chests/end_city_treasure");
    private static final ResourceLocation ANCIENT_CITY = new ResourceLocation("minecraft", "chests/ancient_city");

    public GospelFragmentLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        double chance = chanceFor(context.getQueriedLootTableId());
        // The chance > 0 test skips the random draw for tables that never get the item. As an
        // example, a chance of 0.25 adds the fragment whenever the random value drawn from the
        // loot context is below 0.25.
        if (chance > 0.0 && context.m_230907_().m_188500_() < Math.min(1.0, chance)) {
            generatedLoot.add(new ItemStack(AuraMonsterModItems.GOSPEL_FRAGMENT.get()));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    private static double chanceFor(ResourceLocation table) {
        // Balance values are doubles used here as switches: anything below 0.5 counts as off, so 0
        // disables the drop and 1 enables it.
        if (AuraBalance.get("forbidden.enabled") < 0.5 || AuraBalance.get("forbidden.fragment_loot_enabled") < 0.5) {
            return 0.0;
        }
        if (STRONGHOLD_LIBRARY.equals(table)) {
            return AuraBalance.get("forbidden.stronghold_library_chance");
        }
        if (END_CITY.equals(table)) {
            return AuraBalance.get("forbidden.end_city_chance");
        }
        if (ANCIENT_CITY.equals(table)) {
            return AuraBalance.get("forbidden.ancient_city_chance");
        }
        return 0.0;
    }
}
