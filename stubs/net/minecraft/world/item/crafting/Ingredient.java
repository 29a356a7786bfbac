// Stand-in for Minecraft's Ingredient (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.item.crafting;

/** What a recipe slot or an armor repair accepts; only the empty one is used here. */
public class Ingredient {
	public static final Ingredient f_43901_ = new Ingredient();

	private Ingredient() {
	}
}
