// Stand-in for the base mod's ReturnAbilityFlow6Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;

/** Hotbar overlay condition: the ability on key 6 shows the flow mark. */
public class ReturnAbilityFlow6Procedure {
	public static boolean execute(Entity entity) {
		return AbilityMenu.flow(entity, 6);
	}
}
