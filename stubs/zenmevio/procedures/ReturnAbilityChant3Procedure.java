// Stand-in for the base mod's ReturnAbilityChant3Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;

/** Hotbar overlay condition: the ability on key 3 shows the chant mark. */
public class ReturnAbilityChant3Procedure {
	public static boolean execute(Entity entity) {
		return AbilityMenu.chant(entity, 3);
	}
}
