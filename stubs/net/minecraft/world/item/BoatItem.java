// Stand-in for Minecraft's BoatItem (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item;

/** Only tested with instanceof here; places nothing. */
public class BoatItem extends Item {
	public BoatItem(Item.Properties properties) {
		super(properties);
	}
}
