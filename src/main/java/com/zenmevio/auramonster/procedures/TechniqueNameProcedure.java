/*
 * Sets NewTechnique to AuraMonster for a player at login and syncs it, inside the capability's
 * ifPresent so a player without the capability is left untouched; a null player or the level check
 * returns early before any change.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TechniqueNameProcedure {
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}
		player.getCapability(AuraMonsterModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			vars.NewTechnique = "AuraMonster";
			vars.syncPlayerVariables(player);
		});
	}
}
