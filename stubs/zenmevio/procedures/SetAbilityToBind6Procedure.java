// Stand-in for the base mod's SetAbilityToBind6Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;

/** Main menu entry 6 picked: its ability is the one to bind next. */
public class SetAbilityToBind6Procedure {
	public static void execute(Entity entity) {
		AbilityMenu.select(entity, 6);
	}
}
