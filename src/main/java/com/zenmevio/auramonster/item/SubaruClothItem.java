/*
 * A plain item whose only settings are m_41487_(16) and Rarity.RARE.
 */
package com.zenmevio.auramonster.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class SubaruClothItem extends Item {
	public SubaruClothItem() {
		super(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE));
	}
}
