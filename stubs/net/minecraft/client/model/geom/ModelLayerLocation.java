// Stand-in for Minecraft's ModelLayerLocation (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one layer of a model, e.g. aura_monster_ct:oousagi#main. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
	@Override
	public String toString() {
		return model + "#" + layer;
	}
}
