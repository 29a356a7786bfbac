// Stand-in for the base mod's SetAbilityToBind5Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;

/** Main menu entry 5 picked: its ability is the one to bind next. */
public class SetAbilityToBind5Procedure {
	public static void execute(Entity entity) {
		AbilityMenu.select(entity, 5);
	}
}
