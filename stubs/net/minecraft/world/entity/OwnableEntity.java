// Stand-in for Minecraft's OwnableEntity (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
	UUID m_21805_();

	LivingEntity m_269323_();
}
