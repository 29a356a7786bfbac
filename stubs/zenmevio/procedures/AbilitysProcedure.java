// Stand-in for the base mod's AbilitysProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.ZenmevioMod;
import zenmevio.network.AbilityKeyMessage;
import zenmevio.network.ZenmevioModVariables;

/**
 * The base mod's ability keys. A key going down casts the ability bound to its slot: AbilityToCast and
 * AbilityNumHeld are set and the key is marked held, until the key comes up again (ability 0). On the client
 * the same change goes to the server, where the cast is read.
 */
public class AbilitysProcedure {
	public static void setAbility(Entity entity, double abilityId, double abilityNumHeld) {
		if (entity == null)
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		vars.AbilityToCast = abilityId;
		vars.AbilityNumHeld = abilityNumHeld;
		vars.setHold((int) abilityNumHeld, abilityId != 0);
		if (entity.m_9236_().m_5776_())
			ZenmevioMod.PACKET_HANDLER.sendToServer(new AbilityKeyMessage(abilityId, abilityNumHeld));
		else
			vars.syncPlayerVariables(entity);
	}

	/** Key 1..11 of the current preset goes down; an empty slot casts nothing. */
	public static void pressKey(Entity entity, int key) {
		if (entity == null)
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		int slot = AbilityMenu.slot(vars, key);
		double ability = vars.number("AbilityNum" + slot);
		if (ability > 0)
			setAbility(entity, ability, slot);
	}

	public static void releaseKey(Entity entity) {
		setAbility(entity, 0, 0);
	}
}
