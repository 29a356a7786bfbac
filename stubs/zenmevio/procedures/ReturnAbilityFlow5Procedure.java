// Stand-in for the base mod's ReturnAbilityFlow5Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;

/** Hotbar overlay condition: the ability on key 5 shows the flow mark. */
public class ReturnAbilityFlow5Procedure {
	public static boolean execute(Entity entity) {
		return AbilityMenu.flow(entity, 5);
	}
}
