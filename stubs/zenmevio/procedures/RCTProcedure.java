// Stand-in for the base mod's RCTProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.network.ZenmevioModVariables;

/**
 * One tick of reverse cursed technique while its key is held: heals for cursed energy and builds heat
 * (RCTNumber). Too hot or out of energy, it stops.
 */
public class RCTProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof LivingEntity living) || world.m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		if (!vars.RCTUnlocked)
			return;
		if (vars.RCTNumber >= 100 || vars.CursedEnegry <= 5) {
			RCTStopProcedure.execute(world, entity);
			return;
		}
		vars.RCT = true;
		vars.RCTMultiplier += 0.01;
		vars.CursedEnegry -= 5;
		vars.RCTNumber += 1;
		living.m_21153_(Math.min(living.m_21233_(), living.m_21223_() + (float) (0.5 * (1 + vars.RCTMultiplier))));
		vars.syncPlayerVariables(entity);
	}
}
