// Stand-in for Minecraft's MinecartItem (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item;

/** Only tested with instanceof here; places nothing. */
public class MinecartItem extends Item {
	public MinecartItem(Item.Properties properties) {
		super(properties);
	}
}
