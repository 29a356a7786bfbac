/*
 * Cancels a player's attacks, item-use starts, block clicks and entity interactions, and zeroes
 * jump lift, whenever blocked reports true. That happens with nonzero Emm ticks under the
 * AuraMonster technique, a positive time-stop or Ol Shamak countdown in persistent data, or an El
 * Minya freeze from AuraMonsterDamageHandler. Under Ol Shamak, a player holding the breaker may
 * still right-click items and blocks and left-click blocks. They may also attack or interact with
 * an OL-mode ShadowOrbEntity or a living target that has Ol Shamak ticks; these attempts return
 * before blocked is consulted.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.damage.AuraMonsterDamageHandler;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public class EmmActionBlockerProcedure {
	@SubscribeEvent
	public static void onAttack(AttackEntityEvent event) {
		if (olIsohBreakAttempt(event.getEntity(), event.getTarget())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onUseItem(LivingEntityUseItemEvent.Start event) {
		// Item-use starts have no Ol Shamak breaker exemption, unlike the click handlers.
		if (event.getEntity() instanceof Player player && blocked(player)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (olIsohUseAttempt(event.getEntity())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (olIsohUseAttempt(event.getEntity())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (olIsohBreakAttempt(event.getEntity(), event.getTarget())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		if (olIsohBreakAttempt(event.getEntity(), event.getTarget())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (olIsohUseAttempt(event.getEntity())) {
			return;
		}
		if (blocked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onJump(LivingEvent.LivingJumpEvent event) {
		if (event.getEntity() instanceof Player player && blocked(player)) {
			// Only the vertical part is set to 0 and the horizontal parts are kept, so a blocked
			// jump leaves sideways motion as it was; the f_19864_ flag is set after the change.
			player.m_20334_(player.m_20184_().f_82479_, 0.0, player.m_20184_().f_82481_);
			player.f_19864_ = true;
		}
	}

	private static boolean blocked(Player player) {
		// Any one of the four conditions is enough to block the player.
		return activeEmm(player) || stoppedTime(player) || olShamak(player)
				|| AuraMonsterDamageHandler.isElMinyaFrozen(player);
	}

	private static boolean activeEmm(Player player) {
		if (player == null) {
			return false;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		// Any nonzero emmTicks counts, negative values included, but only when the technique
		// resolves to AuraMonster.
		return vars.emmTicks != 0 && isAuraTechnique(player, vars);
	}

	private static boolean isAuraTechnique(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		// A non-blank Technique read through ZenmeVioBridge decides alone after trimming, and only
		// a null or blank value falls back to ZenmevioTechnique; for example, " AuraMonster "
		// matches, while "Other" returns false even if vars holds AuraMonster.
		String technique = ZenmeVioBridge.readString(player, "Technique");
		if (technique != null && !technique.trim().isEmpty()) {
			return "AuraMonster".equals(technique.trim());
		}
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}

	private static boolean stoppedTime(Player player) {
		return player != null && player.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0;
	}

	private static boolean olShamak(Player player) {
		return player != null && player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0;
	}

	private static boolean olIsohUseAttempt(Player player) {
		return olShamak(player) && AuraMonsterDamageHandler.holdingOlShamakBreaker(player);
	}

	/**
	 * The target is looked at only when the player qualifies as a breaker attempt; an OL-mode orb
	 * or any living entity still under Ol Shamak then counts.
	 */
	private static boolean olIsohBreakAttempt(Player player, Entity target) {
		if (!olIsohUseAttempt(player)) {
			return false;
		}
		if (target instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode())) {
			return true;
		}
		return target instanceof LivingEntity living
				&& living.getPersistentData().m_128451_("AuraOlShamakTicks") > 0;
	}
}
