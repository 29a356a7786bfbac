// Stand-in for the base mod's ButtonAbilityClick6Procedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Main menu button for key 6: binds the selected ability to it. */
public class ButtonAbilityClick6Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		AbilityMenu.bind(entity, 6);
	}
}
