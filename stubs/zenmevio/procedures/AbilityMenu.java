// Stand-in for the base mod's ability menu logic (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/**
 * What the numbered menu procedures share. Keys 1..11 map to ability slots; with PresetSwich the second
 * preset starts at slot 8. The menu's six entries each offer one ability (MenuAbilitySlotId) for binding.
 */
final class AbilityMenu {
	private AbilityMenu() {
	}

	static int slot(ZenmevioModVariables.PlayerVariables vars, int key) {
		return key + (vars.PresetSwich ? 7 : 0);
	}

	/** Menu entry picked: its ability becomes the one to bind, unless that ability is still cooling down. */
	static void select(Entity entity, int entry) {
		if (entity == null)
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		double ability = vars.number("MenuAbilitySlotId" + entry);
		boolean cooling = false;
		for (int slot = 1; slot <= 22; slot++)
			if (ability != 0 && vars.number("AbilityNum" + slot) == ability && vars.number("abilitycooldown" + slot) > 0)
				cooling = true;
		vars.AbilityToBind = cooling ? 0 : ability;
		vars.GuiFlowChantToBind = cooling ? 0 : vars.number("GuiAbilityFlowChant" + entry);
		vars.syncPlayerVariables(entity);
	}

	/** Key button clicked: the selected ability goes into that key's slot of the current preset. */
	static void bind(Entity entity, int key) {
		if (entity == null)
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		if (vars.AbilityToBind == 0)
			return;
		int slot = slot(vars, key);
		vars.setNumber("AbilityNum" + slot, vars.AbilityToBind);
		vars.setNumber("AbilityChantFlow" + slot, vars.GuiFlowChantToBind);
		vars.AbilityToBind = 0;
		vars.GuiFlowChantToBind = 0;
		vars.syncPlayerVariables(entity);
	}

	/** Marker of the ability on a key: 1 chant, 2 flow, 3 and 4 both. */
	private static double marker(Entity entity, int key) {
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		return vars.number("AbilityChantFlow" + slot(vars, key));
	}

	/** The key's ability can be chanted: a chant marker and at least 1 Focus. */
	static boolean chant(Entity entity, int key) {
		if (entity == null)
			return false;
		double marker = marker(entity, key);
		return ZenmevioModVariables.get(entity).Focus >= 1 && (marker == 1 || marker == 3 || marker == 4);
	}

	/** The key's ability changes under Flow: Flow is on and the marker has flow. */
	static boolean flow(Entity entity, int key) {
		if (entity == null)
			return false;
		double marker = marker(entity, key);
		return ZenmevioModVariables.get(entity).Flow && marker >= 2;
	}
}
