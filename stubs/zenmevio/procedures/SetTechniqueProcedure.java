// Stand-in for the base mod's SetTechniqueProcedure (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.Entity;
import zenmevio.network.ZenmevioModVariables;

/** Rolls one of the base techniques at random; mastery of the old one is lost. */
public class SetTechniqueProcedure {
	static final String[] TECHNIQUES = { "Flame", "Frost", "Shadow", "Blood", "Puppet", "Gravity" };

	public static void execute(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		vars.Technique = TECHNIQUES[entity.m_9236_().f_46441_.m_188503_(TECHNIQUES.length)];
		vars.InnateMastery = 0;
		vars.syncPlayerVariables(entity);
	}
}
