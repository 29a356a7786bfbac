/*
 * Defines plain armor pieces for the chest, leg and boot slots that share one ArmorMaterial and
 * one texture, with no animation. Unlike the animated armor, each subclass supplies its own client
 * hook from ClientItemDispatch. A change to one piece's client setup therefore goes in that
 * subclass.
 */
package com.zenmevio.auramonster.item;

import com.zenmevio.auramonster.network.ClientItemDispatch;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public abstract class SubaruTracksuitItem extends ArmorItem {
	protected SubaruTracksuitItem(ArmorItem.Type type) {
		super(MATERIAL, type, new Item.Properties().m_41497_(Rarity.EPIC));
	}

	@Override
	public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
		// Ignores all four arguments and returns one path for every piece, slot and layer type.
		return "aura_monster_ct:textures/models/armor/subaru_tracksuit.png";
	}

	public static class Chestplate extends SubaruTracksuitItem {
		public Chestplate() {
			super(ArmorItem.Type.CHESTPLATE);
		}

		@Override
		public void initializeClient(Consumer<IClientItemExtensions> consumer) {
			ClientItemDispatch.tracksuitChest(consumer);
		}
	}

	public static class Leggings extends SubaruTracksuitItem {
		public Leggings() {
			super(ArmorItem.Type.LEGGINGS);
		}

		@Override
		public void initializeClient(Consumer<IClientItemExtensions> consumer) {
			ClientItemDispatch.tracksuitLegs(consumer);
		}
	}

	public static class Boots extends SubaruTracksuitItem {
		public Boots() {
			super(ArmorItem.Type.BOOTS);
		}

		@Override
		public void initializeClient(Consumer<IClientItemExtensions> consumer) {
			ClientItemDispatch.tracksuitBoots(consumer);
		}
	}

	private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
		@Override
		public int m_266425_(ArmorItem.Type slot) {
			// With no default case, the switch must list every ArmorItem.Type, and values run from
			// 11 * 500 = 5500 to 16 * 500 = 8000.
			return switch (slot) {
				case BOOTS -> 13 * 500;
				case LEGGINGS -> 15 * 500;
				case CHESTPLATE -> 16 * 500;
				case HELMET -> 11 * 500;
			};
		}

		@Override
		public int m_7366_(ArmorItem.Type slot) {
			return switch (slot) {
				case BOOTS -> 3;
				case LEGGINGS -> 6;
				case CHESTPLATE -> 8;
				case HELMET -> 3;
			};
		}

		@Override
		public int m_6646_() {
			return 16;
		}

		@Override
		public SoundEvent m_7344_() {
			// The only value besides the name string that differs from SubaruArmorItem's material,
			// which uses f_11679_.
			return SoundEvents.f_11678_;
		}

		@Override
		public Ingredient m_6230_() {
			return Ingredient.f_43901_;
		}

		@Override
		public String m_6082_() {
			// Kept distinct from "aura_monster_ct:subaru_armor" even though every number here
			// matches that material.
			return "aura_monster_ct:subaru_tracksuit";
		}

		@Override
		public float m_6651_() {
			// Same 3.1f and 0.2f as the animated armor material.
			return 3.1f;
		}

		@Override
		public float m_6649_() {
			return 0.2f;
		}
	};
}
