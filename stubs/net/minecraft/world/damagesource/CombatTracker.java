// Stand-in for Minecraft's CombatTracker (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Remembers the last hit a living entity took, to word its death message. */
public class CombatTracker {
	private final LivingEntity mob;
	private DamageSource lastSource;

	public CombatTracker(LivingEntity mob) {
		this.mob = mob;
	}

	public void m_289194_(DamageSource source, float damage) {
		this.lastSource = source;
	}

	/** "<name> was slain by <killer>" when another entity is responsible, else "<name> died". */
	public Component m_19293_() {
		String name = mob.m_5446_().getString();
		Entity killer = lastSource == null ? null : lastSource.m_7639_();
		if (killer != null && killer != mob)
			return Component.m_237113_(name + " was slain by " + killer.m_5446_().getString());
		return Component.m_237113_(name + " died");
	}

	/** The name ServerPlayer.die calls (and the mod's mixin redirects). */
	public Component getDeathMessage() {
		return m_19293_();
	}
}
