/*
 * Turns the player's attack and use clicks into an action code sent to the server: 0 for attack, 1
 * for use and 2 when both keys are held. The click event handler cancels the vanilla swing and
 * interaction only when the input is accepted for sending. tickFallback polls the two keys itself
 * and sends on the tick a key goes down. Both paths go through sendInput, which requires the
 * AuraMonster technique and either an active ability or remaining grab ticks. It also skips a
 * repeat of the same action within one player tick.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.InvisibleProvidenceInputMessage;
import com.zenmevio.auramonster.procedures.Ability2Procedure;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public class InvisibleProvidenceInputProcedure {
	/**
	 * Key states from the previous tickFallback call, used to detect the moment a key goes down.
	 */
	private static boolean lastAttackDown;
	private static boolean lastUseDown;
	/**
	 * Last sent tick and action, shared by the event and tick paths so a click seen by both in one
	 * tick is sent once.
	 */
	private static int lastSentTick = -1;
	private static int lastSentAction = -1;

	@SubscribeEvent
	public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
		Player player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Holding both keys gives 2 whichever key fired the event; otherwise an attack gives 0 and
		// a use gives 1.
		int action = mc.f_91066_.f_92096_.m_90857_() && mc.f_91066_.f_92095_.m_90857_() ? 2 : event.isAttack() ? 0 : 1;
		if (event.isAttack()) {
			// When nothing is sent, the event is left alone so the vanilla click still happens.
			if (!sendInput(player, action))
				return;
			event.setSwingHand(false);
			event.setCanceled(true);
		} else if (event.isUseItem()) {
			if (!sendInput(player, action))
				return;
			event.setSwingHand(false);
			event.setCanceled(true);
		}
	}

	static void tickFallback(Player player, boolean auraTechnique) {
		Minecraft mc = Minecraft.m_91087_();
		// When auraTechnique is false both states read as up, so no input is sent and the stored
		// states reset to up.
		boolean attackDown = auraTechnique && mc.f_91066_.f_92096_.m_90857_();
		boolean useDown = auraTechnique && mc.f_91066_.f_92095_.m_90857_();
		// Only a press that started this call counts; for example, attack held from before plus
		// use just pressed falls to the second branch and sends 2.
		if (attackDown && !lastAttackDown) {
			sendInput(player, useDown ? 2 : 0);
		} else if (useDown && !lastUseDown) {
			sendInput(player, attackDown ? 2 : 1);
		}
		lastAttackDown = attackDown;
		lastUseDown = useDown;
	}

	private static boolean sendInput(Player player, int action) {
		if (player == null)
			return false;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (!isAuraTechnique(player, vars))
			return false;
		if (!Ability2Procedure.isInvisibleProvidenceActive(vars)
				&& (vars == null || vars.invisibleProvidenceGrabTicks <= 0))
			return false;
		int tick = player.f_19797_;
		// Still returns true so the caller cancels the vanilla click even though the duplicate is
		// not resent.
		if (tick == lastSentTick && action == lastSentAction)
			return true;
		lastSentTick = tick;
		lastSentAction = action;
		AuraMonsterMod.PACKET_HANDLER.sendToServer(new InvisibleProvidenceInputMessage(action));
		return true;
	}

	/**
	 * A non-blank technique string from the bridge decides the result; only a null or blank one
	 * falls back to the synced variable.
	 */
	private static boolean isAuraTechnique(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		String technique = ZenmeVioBridge.readString(player, "Technique");
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}
}
