// Stand-in for Minecraft's MobEffect (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.effect;

/** A kind of status effect: whether it helps, and its particle colour. */
public class MobEffect {
	private final MobEffectCategory category;
	private final int color;

	public MobEffect(MobEffectCategory category, int color) {
		this.category = category;
		this.color = color;
	}

	public boolean m_19486_() {
		return category == MobEffectCategory.BENEFICIAL;
	}

	@Override
	public String toString() {
		return String.valueOf(net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this));
	}
}
