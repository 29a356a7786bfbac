// Stand-in for the base mod's AbilityReturnDescrisionProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/** Main menu description of the ability selected for binding: line 1 its name, line 2 its chant/flow mark. */
public class AbilityReturnDescrisionProcedure {
	public static String execute(Entity entity, double returntextline) {
		if (entity == null)
			return "";
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		if (vars.AbilityToBind == 0)
			return "";
		if (returntextline == 1) {
			for (int entry = 1; entry <= 6; entry++)
				if (vars.number("MenuAbilitySlotId" + entry) == vars.AbilityToBind)
					return vars.text("AbilityName" + entry);
			return "Ability " + (int) vars.AbilityToBind;
		}
		if (returntextline == 2) {
			int marker = (int) vars.GuiFlowChantToBind;
			return marker == 1 ? "Chant" : marker == 2 ? "Flow" : marker >= 3 ? "Chant, Flow" : "";
		}
		return "";
	}
}
