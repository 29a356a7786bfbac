/*
 * Gives an entity the AuraMonster technique by chance after a base technique roll, and clears the
 * reroll flag after a reroll vow. A successful roll writes the technique into both mods'
 * capability variables and syncs each one.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import zenmevio.network.ZenmevioModVariables;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class AuraTechniqueRolls {
	private AuraTechniqueRolls() {
	}

	public static String currentTechnique(Entity entity) {
		if (entity == null)
			return "";
		String result = ZenmeVioBridge.readString(entity, "Technique");
		return result == null ? "" : result.trim();
	}

	/**
	 * The roll runs only when random_roll_enabled is at least 0.5 and the previous technique was
	 * not AuraMonster. The chance is clamped to 0..1, so a chance of 0.25 succeeds on roughly one
	 * draw in four.
	 */
	public static void afterBaseRoll(Entity entity, String previousTechnique) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		if (AuraBalance.get("acquisition.random_roll_enabled") < 0.5D)
			return;
		if ("AuraMonster".equals(previousTechnique))
			return;
		double chance = Mth.m_14008_(AuraBalance.get("acquisition.random_roll_chance"), 0.0D, 1.0D);
		if (chance <= 0.0D || entity.m_9236_().f_46441_.m_188500_() >= chance)
			return;
		assignAuraMonster(entity);
	}

	/**
	 * RerollCustomCT is cleared only when the current technique is AuraMonster.
	 */
	public static void finishRerollVow(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		if ("AuraMonster".equals(currentTechnique(entity)))
			ZenmeVioBridge.writeBool(entity, "RerollCustomCT", false);
	}

	/**
	 * Each capability is updated and synced separately, so an entity lacking one still gets the
	 * other.
	 */
	private static void assignAuraMonster(Entity entity) {
		entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.Technique = "AuraMonster";
			vars.RerollCustomCT = false;
			vars.syncPlayerVariables(entity);
		});
		entity.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.NewTechnique = "AuraMonster";
			vars.ZenmevioTechnique = "AuraMonster";
			vars.syncPlayerVariables(entity);
		});
	}
}
