// Stand-in for the base mod's DomainClashingEntityOnEntityTickUpdateProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.entity.DomainExpansionEntityEntity;

/** Each tick of a clash, a domain mends its broken wall (the repair dust is the client's business) and counts the clash. */
public class DomainClashingEntityOnEntityTickUpdateProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof DomainExpansionEntityEntity domain) || world.m_5776_())
			return;
		domain.repairWalls();
		domain.getPersistentData().m_128347_("DomainClashingTick", domain.getPersistentData().m_128459_("DomainClashingTick") + 1);
	}
}
