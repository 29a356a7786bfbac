package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.world.entity.Entity;

public final class AuraMonsterToggleVisualHelper {
	private AuraMonsterToggleVisualHelper() {
	}

	/**
	 * True only when burden mode is on, Beatrice is absent or her base moveset is active, and the
	 * technique is AuraMonster. A non-blank live "Technique" value overrides the stored
	 * ZenmevioTechnique.
	 */
	public static boolean corLeonis(Entity entity) {
		if (entity == null)
			return false;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		if (vars.corBurdenMode == 0)
			return false;
		if (vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty() && !vars.beakoBaseMoveset)
			return false;
		String current = ZenmeVioBridge.readString(entity, "Technique");
		if (current != null && !current.trim().isEmpty())
			return "AuraMonster".equals(current.trim());
		return "AuraMonster".equals(vars.ZenmevioTechnique);
	}
}
