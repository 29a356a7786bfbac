/*
 * Defines animated armor pieces for the chest, leg and boot slots, all sharing one ArmorMaterial
 * and one client hook. Each subclass only picks its ArmorItem.Type. The base class gives every
 * piece Rarity.EPIC, a GeckoLib cache and a controller that loops the "idle" animation, and it
 * hands client setup to ClientItemDispatch.subaruArmor.
 */
package com.zenmevio.auramonster.item;

import com.zenmevio.auramonster.network.ClientItemDispatch;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class SubaruArmorItem extends ArmorItem implements GeoItem {
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	protected SubaruArmorItem(ArmorItem.Type type) {
		// MATERIAL is read here at construction time, after class initialisation has already set
		// the static field despite its place at the end of the class.
		super(MATERIAL, type, new Item.Properties().m_41497_(Rarity.EPIC));
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Returns setAndContinue(IDLE) each time it is polled, so the idle loop plays
		// continuously.
		controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(IDLE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		ClientItemDispatch.subaruArmor(consumer);
	}

	public static class Chestplate extends SubaruArmorItem {
		public Chestplate() {
			super(ArmorItem.Type.CHESTPLATE);
		}
	}

	public static class Leggings extends SubaruArmorItem {
		public Leggings() {
			super(ArmorItem.Type.LEGGINGS);
		}
	}

	public static class Boots extends SubaruArmorItem {
		public Boots() {
			super(ArmorItem.Type.BOOTS);
		}
	}

	private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
		@Override
		public int m_266425_(ArmorItem.Type slot) {
			// The switch has no default, so it compiles only while these four cases cover every
			// ArmorItem.Type. Each value is a base times 500, for example 16 * 500 = 8000 for the
			// chest.
			return switch (slot) {
				case BOOTS -> 13 * 500;
				case LEGGINGS -> 15 * 500;
				case CHESTPLATE -> 16 * 500;
				case HELMET -> 11 * 500;
			};
		}

		@Override
		public int m_7366_(ArmorItem.Type slot) {
			// Per-slot values are 3, 6, 8 and 3, and the tracksuit material returns the same ones.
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
			// This material differs from the tracksuit's only in this sound field and in the name
			// string below.
			return SoundEvents.f_11679_;
		}

		@Override
		public Ingredient m_6230_() {
			return Ingredient.f_43901_;
		}

		@Override
		public String m_6082_() {
			return "aura_monster_ct:subaru_armor";
		}

		@Override
		public float m_6651_() {
			return 3.1f;
		}

		@Override
		public float m_6649_() {
			return 0.2f;
		}
	};
}
