/*
 * Decides whether the ability in a slot should show a flow or chant marker for an AuraMonster
 * user. It returns null when the entity is not an AuraMonster user or the slot holds an ability
 * outside 113–118.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.world.entity.Entity;

public final class AuraAbilityMarkerHelper {
	private AuraAbilityMarkerHelper() {
	}

	public static Boolean flow(Entity entity, int slot) {
		Integer marker = marker(entity, slot);
		if (marker == null)
			return null;
		// marker == 2 || marker >= 3 holds for every marker from 2 up; marker 0 (empty slot or
		// ability 7) gives false here and in chant.
		return ZenmeVioBridge.readBool(entity, "Flow") && (marker == 2 || marker >= 3);
	}

	public static Boolean chant(Entity entity, int slot) {
		Integer marker = marker(entity, slot);
		if (marker == null)
			return null;
		return ZenmeVioBridge.readDouble(entity, "Focus") >= 1.0
				&& (marker == 1 || marker == 3 || marker == 4);
	}

	private static Integer marker(Entity entity, int slot) {
		if (!isAura(entity))
			return null;
		// With PresetSwich set, the second preset is read, so slot 1 reads ability slot 8.
		int actualSlot = ZenmeVioBridge.readBool(entity, "PresetSwich") ? slot + 7 : slot;
		int ability = ZenmeVioBridge.readAbilityNumber(entity, actualSlot);
		if (ability <= 0 || ability == 7)
			return 0;
		if (ability < 113 || ability > 118)
			return null;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		boolean beakoOut = vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty();
		boolean beako = beakoOut && !vars.beakoBaseMoveset;
		boolean flow = ZenmeVioBridge.readBool(entity, "Flow");
		// Abilities 113–118 map to move numbers 1–6 for AuraMonsterMoveState.
		return AuraMonsterMoveState.marker(ability - 112, beako, flow);
	}

	/**
	 * A non-blank Technique string from the bridge decides; only when it is null or blank does the
	 * mod's own variable apply.
	 */
	private static boolean isAura(Entity entity) {
		if (entity == null)
			return false;
		String technique = ZenmeVioBridge.readString(entity, "Technique");
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		return "AuraMonster".equals(AuraMonsterModVariables.get(entity).ZenmevioTechnique);
	}
}
