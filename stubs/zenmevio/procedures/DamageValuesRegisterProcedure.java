// Stand-in for the base mod's DamageValuesRegisterProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.network.ZenmevioModVariables;

/**
 * Works out the damage bonuses from the player's state: a chant multiplies by 1 + 0.1 per chant stack,
 * and the innate boost (a percentage) is mastery plus an eighth of output, times that multiplier.
 */
public class DamageValuesRegisterProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		double stacks = Math.max(vars.ChantNumber, Math.ceil(vars.ChantNum / 6));
		vars.ChantDamageBoost = vars.Chant ? 1 + 0.1 * stacks : 1;
		vars.InnateDamageBoost = (vars.InnateMastery + vars.Output / 8) * vars.ChantDamageBoost;
		vars.syncPlayerVariables(entity);
	}
}
