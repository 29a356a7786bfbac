// Stand-in for Minecraft's ItemLike (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
	Item m_5456_();
}
