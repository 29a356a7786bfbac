/*
 * Refreshes the six ability slots for the given beako, flow, chant and beakoOut state. For each
 * slot it writes the marker under GuiAbilityFlowChant plus the slot number and runs the SetAbility
 * command with that marker and the slot's name. It then syncs all six markers at once.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.helpers.AuraMonsterMoveState;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;

import net.minecraft.world.entity.Entity;

public class AbilitiesNamesProcedure {

	public static void execute(Entity entity, boolean beako, boolean flow, boolean chant, boolean beakoOut) {
		if (entity == null)
			return; 
		int[] markers = new int[6];
		for (int slot = 1; slot <= 6; slot++) {
			int marker = AuraMonsterMoveState.marker(slot, beako, flow);
			markers[slot - 1] = marker;
			ZenmeVioBridge.writeDouble(entity, "GuiAbilityFlowChant" + slot, marker);
			ZenmeVioBridge.run(entity, "/zenmevio Addon SetAbility" + slot + " @s " + marker + " " + AuraMonsterMoveState.name(slot, beako, flow, chant, beakoOut));
		} 
		ZenmeVioBridge.syncAuraAbilityChantFlows(entity, markers);
	}
}
