// Stand-in for the base mod's RCTStopProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.network.ZenmevioModVariables;

/** The RCT key came up (or RCT ran out): healing stops and its build-up resets. */
public class RCTStopProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		vars.RCT = false;
		vars.RCTMultiplier = 0;
		entity.getPersistentData().m_128379_("RCTBoolSelect", false);
		vars.syncPlayerVariables(entity);
	}
}
