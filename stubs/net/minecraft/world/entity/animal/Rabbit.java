// Stand-in for Minecraft's Rabbit (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Rabbit extends AgeableMob {
	public Rabbit(EntityType<? extends Rabbit> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder m_29717_() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 3.0).m_22268_(Attributes.f_22279_, 0.3);
	}

	@Override
	public Rabbit m_142606_(ServerLevel level, AgeableMob otherParent) {
		// This creates a plain rabbit, whereas Minecraft's version also picks the kit's variant
		// from its parents.
		return EntityType.f_20517_.m_20615_(level);
	}
}
