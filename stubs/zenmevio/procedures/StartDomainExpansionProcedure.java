// Stand-in for the base mod's StartDomainExpansionProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import zenmevio.ZenmevioMod;
import zenmevio.entity.DomainClashingEntityEntity;
import zenmevio.entity.DomainExpansionEntityEntity;
import zenmevio.network.ZenmevioModVariables;

/**
 * The caster's domain key. With one of its domains open near the point, that domain is told to close.
 * Otherwise a domain opens there, set up from the caster's DomainID, DomainFloor and DomainWall and paid
 * with DomainCECost cursed energy; another domain within reach of it starts a clash, and a clash entity there.
 */
public class StartDomainExpansionProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(world instanceof ServerLevel level) || entity == null)
			return;
		Vec3 point = new Vec3(x, y, z);
		String owner = entity.m_20149_();
		List<DomainExpansionEntityEntity> near = level.m_6443_(DomainExpansionEntityEntity.class,
				new AABB(point, point).m_82400_(64.0), domain -> domain.m_6084_());
		boolean closed = false;
		for (DomainExpansionEntityEntity domain : near)
			if (owner.equals(domain.getPersistentData().m_128461_("CurrentDomainOwner"))) {
				domain.getPersistentData().m_128379_("forcestopdomain", true);
				closed = true;
			}
		if (closed)
			return;
		ZenmevioModVariables.PlayerVariables vars = entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		double cost = entity.getPersistentData().m_128459_("DomainCECost");
		if (vars != null) {
			if (vars.CursedEnegry < cost)
				return;
			vars.CursedEnegry -= cost;
			vars.syncPlayerVariables(entity);
		}
		DomainExpansionEntityEntity domain = ZenmevioMod.DOMAIN_EXPANSION_ENTITY.get().m_20615_(level);
		if (domain == null)
			return;
		domain.m_7678_(x, y, z, 0.0F, 0.0F);
		domain.getPersistentData().m_128359_("CurrentDomainOwner", owner);
		for (String key : new String[] { "DomainID", "DomainFloor", "DomainWall" })
			domain.getPersistentData().m_128359_(key, entity.getPersistentData().m_128461_(key));
		// The base techniques' own domains are not rebuilt here: a caster with no wall set up gets a plain one.
		if (domain.getPersistentData().m_128461_("DomainWall").isEmpty())
			domain.getPersistentData().m_128359_("DomainWall", "minecraft:black_concrete");
		entity.getPersistentData().m_128379_("DomainOpening", true);
		boolean clash = false;
		for (DomainExpansionEntityEntity rival : near)
			if (rival.m_20238_(point) <= DomainClashingEntityEntity.REACH * DomainClashingEntityEntity.REACH) {
				startClash(rival);
				startClash(rival.owner());
				startClash(domain);
				startClash(entity);
				clash = true;
			}
		level.m_7967_(domain);
		if (clash) {
			DomainClashingEntityEntity clashing = ZenmevioMod.DOMAIN_CLASHING_ENTITY.get().m_20615_(level);
			clashing.m_7678_(x, y, z, 0.0F, 0.0F);
			level.m_7967_(clashing);
		}
	}

	private static void startClash(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128379_("DomainClashing", true);
		entity.getPersistentData().m_128347_("DomainAmountOfPeopleClashing",
				entity.getPersistentData().m_128459_("DomainAmountOfPeopleClashing") + 1);
	}
}
