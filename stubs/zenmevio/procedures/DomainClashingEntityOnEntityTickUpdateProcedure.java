// Stand-in for the base mod's DomainClashingEntityOnEntityTickUpdateProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.entity.DomainClashingEntityEntity;
import zenmevio.entity.DomainExpansionEntityEntity;

/** Each tick of a clash, the clash entity mends the broken walls of the domains around it (the repair dust is the client's business) and counts the clash on each. */
public class DomainClashingEntityOnEntityTickUpdateProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof DomainClashingEntityEntity clash) || world.m_5776_())
			return;
		for (DomainExpansionEntityEntity domain : clash.clashingDomains()) {
			domain.repairWalls();
			domain.getPersistentData().m_128347_("DomainClashingTick", domain.getPersistentData().m_128459_("DomainClashingTick") + 1);
		}
	}
}
