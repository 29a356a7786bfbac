// Stand-in for Forge's IClientItemExtensions (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side rendering hooks an item hands out through Item.initializeClient. */
public interface IClientItemExtensions {
	/** The model worn in the slot; by default the one the armour layer would use anyway. */
	default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
			HumanoidModel<?> original) {
		return original;
	}

	/** The item's own renderer; null by default, meaning the item has none. */
	default BlockEntityWithoutLevelRenderer getCustomRenderer() {
		return null;
	}
}
