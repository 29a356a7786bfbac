// Stand-in for Minecraft's TargetingConditions (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
	private final boolean combat;

	private TargetingConditions(boolean combat) {
		this.combat = combat;
	}

	public static TargetingConditions m_148352_() {
		return new TargetingConditions(true);
	}

	/** Whether the owner may target the given entity. */
	public boolean test(LivingEntity owner, LivingEntity target) {
		if (owner == target || !target.m_6084_() || target.m_5833_())
			return false;
		if (combat && target instanceof Player player && player.m_7500_())
			return false;
		return owner == null || owner.m_9236_() == target.m_9236_();
	}
}
