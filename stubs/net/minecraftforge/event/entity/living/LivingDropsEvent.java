// Stand-in for Forge's LivingDropsEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

/** Posted with the drops of a dead entity before they spawn; canceling drops none. */
public class LivingDropsEvent extends LivingEvent {
	public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops, int lootingLevel,
			boolean recentlyHit) {
		super(entity);
	}
}
