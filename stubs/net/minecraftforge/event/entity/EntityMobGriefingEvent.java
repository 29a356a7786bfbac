// Stand-in for Forge's EntityMobGriefingEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** DENY forbids the griefing, ALLOW permits it, DEFAULT follows the mobGriefing game rule. */
public class EntityMobGriefingEvent extends EntityEvent {
	public EntityMobGriefingEvent(Entity entity) {
		super(entity);
	}
}
