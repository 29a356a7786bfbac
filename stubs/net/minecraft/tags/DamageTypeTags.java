// Stand-in for Minecraft's DamageTypeTags (not served here): plain replacement written from this mod's callers.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The damage type tags the mod tests: projectiles, and damage no totem or invulnerability stops. */
public class DamageTypeTags {
	public static final TagKey<DamageType> f_268524_ = create("is_projectile");
	public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");

	private static TagKey<DamageType> create(String name) {
		return TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation(name));
	}
}
