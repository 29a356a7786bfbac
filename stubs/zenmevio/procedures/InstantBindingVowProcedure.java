// Stand-in for the base mod's InstantBindingVowProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.network.ZenmevioModVariables;

/**
 * A vow that trades a tenth of the maximum cursed energy for a new technique. RerollCustomCT marks that
 * the reroll may land on an addon's technique; an addon that takes it clears the flag.
 */
public class InstantBindingVowProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		vars.CursedEnegryMax *= 0.9;
		vars.CursedEnegry = Math.min(vars.CursedEnegry, vars.CursedEnegryMax);
		vars.RerollCustomCT = true;
		SetTechniqueProcedure.execute(entity);
	}
}
