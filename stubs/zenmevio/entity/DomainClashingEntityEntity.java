// Stand-in for the base mod's DomainClashingEntityEntity (not served here): plain replacement written from this mod's callers.
package zenmevio.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import zenmevio.procedures.DomainClashingEntityOnEntityTickUpdateProcedure;

/**
 * A clash of domains, spawned where a domain opens against another. Each tick it runs the clash procedure; the clash
 * ends, and the entity goes, when fewer than two domains are open within clash reach of it.
 */
public class DomainClashingEntityEntity extends Entity {
	/** How near domains must be to clash. */
	public static final double REACH = 54.0;

	public DomainClashingEntityEntity(EntityType<? extends DomainClashingEntityEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
		this.f_19794_ = true;
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag compound) {
	}

	@Override
	protected void m_7380_(CompoundTag compound) {
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		if (!(m_9236_() instanceof ServerLevel))
			return;
		if (clashingDomains().size() < 2)
			m_146870_();
		else
			DomainClashingEntityOnEntityTickUpdateProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
	}

	/** The domains open within clash reach of this clash. */
	public List<DomainExpansionEntityEntity> clashingDomains() {
		return m_9236_().m_6443_(DomainExpansionEntityEntity.class, m_20191_().m_82400_(REACH), Entity::m_6084_);
	}
}
