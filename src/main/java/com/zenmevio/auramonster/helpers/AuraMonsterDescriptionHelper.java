/*
 * Supplies description text for AuraMonster abilities in the Innate menu. It also lets a menu
 * selection borrow the AbilityToBind field just to show a description.
 * keepCooldownSelectionForDescription fills AbilityToBind from a menu slot only when nothing is
 * bound, and marks that with a persistent flag. blockDescriptionOnlyBinding later sees the flag,
 * zeroes the bind fields and returns true.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import zenmevio.network.ZenmevioModVariables;

import net.minecraft.world.entity.Entity;

public class AuraMonsterDescriptionHelper {
	private static final String DESCRIPTION_ONLY_FLAG = "auraMonsterDescriptionOnlyAbilityToBind";

	public static String execute(Entity entity, double returntextline) {
		if (entity == null)
			return null;
		ZenmevioModVariables.PlayerVariables vars = entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new ZenmevioModVariables.PlayerVariables());
		if (!vars.Technique.equals("AuraMonster"))
			return null;
		// AbilityToBind and returntextline are doubles cast to int, so fractional values are
		// truncated.
		int ability = (int) vars.AbilityToBind;
		int line = (int) returntextline;
		boolean innateMenu = "Innate".equals(vars.Menu);
		if (!innateMenu)
			return null;
		if (ability == 0)
			return AuraMonsterMoveState.passiveDescriptionLine(line);
		// Abilities 113–118 become moves 1–6; the alternate moveset applies only while a Beatrice
		// UUID is set and beakoBaseMoveset is off.
		if (ability >= 113 && ability <= 118) {
			AuraMonsterModVariables.PlayerVariables auraVars = AuraMonsterModVariables.get(entity);
			boolean beakoOut = auraVars.beatriceUUID != null && !auraVars.beatriceUUID.isEmpty();
			boolean beako = beakoOut && !auraVars.beakoBaseMoveset;
			return AuraMonsterMoveState.descriptionLine(ability - 112, beako, vars.Flow, beakoOut, line);
		}
		return null;
	}

	public static void keepCooldownSelectionForDescription(Entity entity, int menuSlot) {
		if (entity == null || menuSlot < 1 || menuSlot > 6)
			return;
		ZenmevioModVariables.PlayerVariables vars = entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY,
				null).orElse(new ZenmevioModVariables.PlayerVariables());
		if (!"AuraMonster".equals(vars.Technique))
			return;
		if (!"Innate".equals(vars.Menu))
			return;
		int selectedId = (int) ZenmeVioBridge.readDouble(entity, "MenuAbilitySlotId" + menuSlot);
		if (selectedId < 113 || selectedId > 118)
			return;
		// An existing real binding wins: the flag is cleared instead of overwriting the field.
		if ((int) vars.AbilityToBind != 0) {
			entity.getPersistentData().m_128473_(DESCRIPTION_ONLY_FLAG);
			return;
		}
		vars.AbilityToBind = selectedId;
		vars.syncPlayerVariables(entity);
		entity.getPersistentData().m_128379_(DESCRIPTION_ONLY_FLAG, true);
	}

	public static boolean blockDescriptionOnlyBinding(Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128471_(DESCRIPTION_ONLY_FLAG))
			return false;
		// If the technique changed since the flag was set, the flag is dropped without touching
		// the bind fields.
		if (!isAuraTechnique(entity)) {
			entity.getPersistentData().m_128473_(DESCRIPTION_ONLY_FLAG);
			return false;
		}
		ZenmeVioBridge.writeDouble(entity, "AbilityToBind", 0);
		ZenmeVioBridge.writeDouble(entity, "GuiFlowChantToBind", 0);
		entity.getPersistentData().m_128473_(DESCRIPTION_ONLY_FLAG);
		return true;
	}

	private static boolean isAuraTechnique(Entity entity) {
		ZenmevioModVariables.PlayerVariables vars = entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new ZenmevioModVariables.PlayerVariables());
		return "AuraMonster".equals(vars.Technique);
	}
}
