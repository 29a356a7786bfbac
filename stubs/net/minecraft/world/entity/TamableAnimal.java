// Stand-in for Minecraft's TamableAnimal (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends AgeableMob implements OwnableEntity {
	private UUID ownerUUID;
	private boolean tame;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	@Override
	public UUID m_21805_() {
		return ownerUUID;
	}

	public void m_21816_(UUID owner) {
		this.ownerUUID = owner;
	}

	public boolean m_21824_() {
		return tame;
	}

	public void m_7105_(boolean tame) {
		this.tame = tame;
	}

	/** The owning player while it is in this level. */
	@Override
	public LivingEntity m_269323_() {
		UUID owner = m_21805_();
		return owner == null ? null : m_9236_().m_46003_(owner);
	}

	public boolean m_21830_(LivingEntity entity) {
		return entity == m_269323_();
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The owner is written as a string tag here. Minecraft writes it as an int-array UUID and
		// still accepts the string form when reading.
		if (ownerUUID != null)
			tag.m_128359_("Owner", ownerUUID.toString());
		tag.m_128379_("Tame", tame);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.ownerUUID = tag.m_128425_("Owner", 8) ? UUID.fromString(tag.m_128461_("Owner")) : null;
		this.tame = tag.m_128471_("Tame");
	}
}
