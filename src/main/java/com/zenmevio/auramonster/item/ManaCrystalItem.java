/*
 * A plain item whose only settings are m_41487_(64) and Rarity.UNCOMMON.
 */
package com.zenmevio.auramonster.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class ManaCrystalItem extends Item {
		public ManaCrystalItem() {
				super(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON));
		}
}
