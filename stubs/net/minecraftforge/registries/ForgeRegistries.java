// Stand-in for Forge's ForgeRegistries (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
	/**
	 * Each registry here starts empty when this class loads and holds only what is registered into
	 * it, so getValue for a vanilla id such as minecraft:stone gives null in this stub, unlike
	 * Forge, where these registries also hold the game's own entries.
	 */
	public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Keys.BLOCKS);
	public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Keys.ITEMS);
	public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(Keys.MOB_EFFECTS);
	public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of(Keys.SOUND_EVENTS);
	public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Keys.ENTITY_TYPES);
	public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.of(Keys.BLOCK_ENTITY_TYPES);
	public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.of(Keys.PARTICLE_TYPES);

	public static final class Keys {
		public static final ResourceKey<Registry<Block>> BLOCKS = vanilla("block");
		public static final ResourceKey<Registry<Item>> ITEMS = vanilla("item");
		public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = vanilla("mob_effect");
		public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = vanilla("sound_event");
		public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = vanilla("entity_type");
		public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = vanilla("block_entity_type");
		public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = vanilla("particle_type");
		public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
				ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));

		private static <T> ResourceKey<Registry<T>> vanilla(String name) {
			return ResourceKey.m_135788_(new ResourceLocation(name));
		}

		private Keys() {
		}
	}

	private ForgeRegistries() {
	}
}
