// Stand-in for the base mod's ReturnMaxiumOutput5Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/** Output overlay condition: the top (fifth) output mark shows while Maximum Output is on. */
public class ReturnMaxiumOutput5Procedure {
	public static boolean execute(Entity entity) {
		return entity != null && ZenmevioModVariables.get(entity).MaximumOutput;
	}
}
