// Stand-in for the base mod's FlowAuraOnTickProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/** Flow turned on: the aura around the player starts (its look is the client's business). */
public class FlowAuraOnTickProcedure {
	public static void execute(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		vars.FlowAuraActivated = true;
		vars.syncPlayerVariables(entity);
	}
}
