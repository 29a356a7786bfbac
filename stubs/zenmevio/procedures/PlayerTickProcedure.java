// Stand-in for the base mod's per-player tick (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import zenmevio.network.ZenmevioModVariables;

/**
 * Server side, every player tick: cooldowns count down in seconds, the Flow aura follows Flow, a grab is held, RCT runs
 * while its key is held and its heat (RCTNumber) cools by 1 a tick while it is not.
 */
public class PlayerTickProcedure {
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		Player player = event.player;
		if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_())
			return;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(player);
		vars.CooldownTicks += 1;
		if (vars.CooldownTicks >= 20) {
			vars.CooldownTicks = 0;
			boolean changed = false;
			for (int slot = 1; slot <= 22; slot++) {
				double cooldown = vars.number("abilitycooldown" + slot);
				if (cooldown > 0) {
					vars.setNumber("abilitycooldown" + slot, Math.max(0, cooldown - 1));
					changed = true;
				}
			}
			if (changed)
				vars.syncPlayerVariables(player);
		}
		if (vars.Flow && !vars.FlowAuraActivated)
			FlowAuraOnTickProcedure.execute(player);
		else if (!vars.Flow && vars.FlowAuraActivated) {
			vars.FlowAuraActivated = false;
			vars.syncPlayerVariables(player);
		}
		if (vars.GrabBool)
			GrabProcedure.hold(player, vars);
		if (KeysProcedure.rctHeld(player))
			RCTProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
		else if (vars.RCTNumber > 0) {
			vars.RCTNumber = Math.max(0, vars.RCTNumber - 1);
			vars.syncPlayerVariables(player);
		}
	}
}
