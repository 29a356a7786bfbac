// Stand-in for Forge's IClientItemExtensions (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side rendering hooks an item hands out through Item.initializeClient. */
public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};

	/** The extensions of the stack's item, or DEFAULT when it handed out none. */
	static IClientItemExtensions of(ItemStack stack) {
		return stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
	}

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
