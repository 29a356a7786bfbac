/*
 * Puts the gospel-fragment loot modifier's codec into Forge's global loot-modifier serializer
 * registry, so data files can refer to it by id. REGISTRY must be attached to the mod event bus
 * for the entry to exist.
 */
package com.zenmevio.auramonster.init;

import com.zenmevio.auramonster.loot.GospelFragmentLootModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the {@link GospelFragmentLootModifier} codec with Forge's
 * loot-modifier serializer registry.
 */
public final class AuraMonsterModLootModifiers {

	public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> REGISTRY =
			DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
					"aura_monster_ct");

	/**
	 * The id becomes aura_monster_ct:gospel_fragment. It does not clash with the item of the same
	 * path, because the two live in different registries.
	 */
	public static final RegistryObject<Codec<? extends IGlobalLootModifier>> GOSPEL_FRAGMENT =
			REGISTRY.register("gospel_fragment", () -> GospelFragmentLootModifier.CODEC);

	private AuraMonsterModLootModifiers() {
	}
}
