// Stand-in for Minecraft's EnchantmentHelper (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

/** Reads enchantments from a stack's "Enchantments" list ({id, lvl} entries). */
public class EnchantmentHelper {
	/** Protection points of the worn stacks against the source: each Protection level counts one. */
	public static int m_44856_(Iterable<ItemStack> armor, DamageSource source) {
		int total = 0;
		for (ItemStack stack : armor)
			total += level(stack, "minecraft:protection");
		return total;
	}

	private static int level(ItemStack stack, String id) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128425_("Enchantments", 9))
			return 0;
		int best = 0;
		for (Tag entry : tag.m_128437_("Enchantments", 10)) {
			CompoundTag enchantment = (CompoundTag) entry;
			if (id.equals(enchantment.m_128461_("id")))
				best = Math.max(best, enchantment.m_128451_("lvl"));
		}
		return best;
	}
}
