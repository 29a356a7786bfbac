// Stand-in for Minecraft's NeutralMob (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
	void m_6710_(LivingEntity target);

	void m_7870_(int ticks);

	void m_6925_(UUID target);
}
