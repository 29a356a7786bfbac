/*
 * Mirrors another mod's per-player state into this mod's synced variables on each server tick and,
 * for the Aura Monster technique, turns a held cast ID from 113 to 118 into a call to the matching
 * ability procedure. A tick bails out early while the sealed counter runs, and tears down aura
 * runtime state once another technique is read. Otherwise it refreshes menu controls, stops
 * sustained abilities whose ID is no longer held, and filters the request by range, moveset swap,
 * cooldown and repeat. Only then does it dispatch and decide whether the ID stays held.
 * Persistent-data keys carry the last handled ID, form state and refresh tick between ticks.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.AuraStairFlowAuraHelper;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Mirrors the Cursed Fate menu state every tick and dispatches the cast ability ID to the matching procedure.
@Mod.EventBusSubscriber
public class AbilityDispatchProcedure {
	/**
	 * Holds the last dispatched ID so a held ID fires only once; removing it lets the same ID fire
	 * again on its next press.
	 */
	private static final String LAST_HANDLED_ABILITY_KEY = "AuraMonsterLastHandledAbility";
	private static final String LAST_FORM_STATE_KEY = "AuraMonsterLastFormState";
	private static final String LAST_ICON_REFRESH_TICK_KEY = "AuraMonsterLastIconRefreshTick";

	/**
	 * Ignores a null player, so callers need no check of their own.
	 */
	static void clearHandledAbility(Player player) {
		if (player != null) {
			player.getPersistentData().m_128473_(LAST_HANDLED_ABILITY_KEY);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Acts once per tick, in the END phase and on the server only, so mirroring and casting
		// are never done twice.
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		if (player.m_9236_().m_5776_())
			return;
		// While AuraOlShamakTicks is positive, every cast request is thrown away each tick and the
		// synced ID is pinned to 0.
		if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
			ZenmeVioBridge.clearAbility(player);
			clearHandledAbility(player);
			AuraMonsterModVariables.PlayerVariables sealedVars = AuraMonsterModVariables.get(player);
			sealedVars.ZenmevioAbilityToCast = 0.0;
			sealedVars.syncPlayerVariables(player);
			return;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		String tech = ZenmeVioBridge.readString(player, "Technique").trim();
		String menuOpen = ZenmeVioBridge.readBool(player, "InnateMenuOpened") ? "true" : "false";
		double abilityId = ZenmeVioBridge.readDouble(player, "AbilityToCast");

		String previousTechnique = vars.ZenmevioTechnique;
		boolean dirty = false;
		// A blank technique read leaves the stored value unchanged, so an empty read never counts
		// as leaving AuraMonster.
		if (!tech.isEmpty() && (!tech.equals(vars.ZenmevioTechnique))) {
			vars.ZenmevioTechnique = tech;
			dirty = true;
		}
		if (!menuOpen.isEmpty() && (!menuOpen.equals(vars.Cursedfateinnatemenuopened))) {
			vars.Cursedfateinnatemenuopened = menuOpen;
			dirty = true;
		}
		if (abilityId != vars.ZenmevioAbilityToCast) {
			vars.ZenmevioAbilityToCast = abilityId;
			dirty = true;
		}
		// All changes above are sent in one sync instead of one per field.
		if (dirty) {
			vars.syncPlayerVariables(player);
		}

		boolean isAura = "AuraMonster".equals(vars.ZenmevioTechnique);
		boolean leftAura = "AuraMonster".equals(previousTechnique) && (!isAura) && (!tech.isEmpty());

		if (!isAura) {
			if (leftAura) {
				AuraStairFlowAuraHelper.clearExternal(player);
			}

			if (Ability2Procedure.hasAbility2Runtime(player, vars)) {
				Ability2Procedure.stopAbility2(player, vars, true);
				vars.syncPlayerVariables(player);
			}

			// Runtime cleanup needs a real technique read; a blank read keeps existing aura state.
			if ((leftAura || !tech.isEmpty()) && AbilitySupport.hasAuraRuntimeState(vars)) {
				if (AbilitySupport.clearAuraRuntimeState(player, vars, true, true)) {
					vars.syncPlayerVariables(player);
				}
				PlayerTicksProcedure.clearSnapshots(player);
			}

			return;
		}

		boolean beakoOut = AbilitySupport.hasBeatrice(player, vars);
		boolean beakoMoves = AbilitySupport.usingBeatriceMoves(player, vars);
		boolean flow = ZenmeVioBridge.readBool(player, "Flow");
		boolean chant = ZenmeVioBridge.readBool(player, "Chant");
		boolean auraMenuControls = shouldUseAuraMenuControls(player);
		// Packs the four flags into bits; Beatrice moves plus Chant gives 1|4 = 5.
		int formState = (beakoMoves ? 1 : 0) | (flow ? 2 : 0) | (chant ? 4 : 0) | (beakoOut ? 8 : 0);
		int lastIconRefresh = player.getPersistentData().m_128451_(LAST_ICON_REFRESH_TICK_KEY);
		// Refreshes while the menu is open, on a first or changed form state, or every 20 ticks;
		// at tick 140 with a last refresh at 115, 25 >= 20 triggers it.
		boolean refreshNames = auraMenuControls && (vars.Cursedfateinnatemenuopened.equals("true")
				|| (!player.getPersistentData().m_128441_(LAST_FORM_STATE_KEY))
				|| player.getPersistentData().m_128451_(LAST_FORM_STATE_KEY) != formState
				|| (player.f_19797_ - lastIconRefresh) >= 20);

		if (refreshNames) {
			refreshAuraMenuControls(player, vars);
		}

		// Records activity before any stop call below alters it.
		boolean emmWasActive = vars.emmTicks != 0;
		boolean ability2WasActive = Ability2Procedure.hasAbility2Runtime(player, vars);
		boolean ulWasActive = Ability4Procedure.isUlShamakActive(vars);
		// EMM survives only while 117 stays held with Beatrice moves; switching to 115 releases
		// it.
		if (emmWasActive && ((abilityId != 117.0) || (!beakoMoves))) {
			Ability5Procedure.stopEmm(player, vars, true, "EMM released.");
			vars.syncPlayerVariables(player);
		}
		if (ability2WasActive && (abilityId != 114.0)) {
			Ability2Procedure.stopAbility2(player, vars, true);
			vars.syncPlayerVariables(player);
		}
		if (ulWasActive && ((abilityId != 116.0) || (!beakoMoves))) {
			Ability4Procedure.stopUlShamak(player, vars, true);
			vars.syncPlayerVariables(player);
		}
		// After EMM was active, an in-range ID that does not keep it running is consumed without a
		// cast, so a release and a new move never share a tick.
		if (emmWasActive && abilityId >= 113 && abilityId <= 118
				&& (abilityId != 117.0 || !beakoMoves)) {
			ZenmeVioBridge.clearAbility(player);
			vars.ZenmevioAbilityToCast = 0.0;
			clearHandledAbility(player);
			vars.syncPlayerVariables(player);
			return;
		}

		// Any out-of-range ID, including the cleared value 0, resets the repeat guard.
		if (abilityId < 113 || abilityId > 118) {
			clearHandledAbility(player);
			return;
		}
		if (abilityId == 113 && Ability1Procedure.shouldUseDedicatedMovesetSwap(player, vars)) {
			ZenmeVioBridge.clearAbility(player);
			vars.ZenmevioAbilityToCast = 0.0;
			clearHandledAbility(player);
			vars.syncPlayerVariables(player);
			return;
		}
		boolean continuingWhipGrapple = abilityId == 115 && Ability3Procedure.hasWhipGrappleRuntime(player);
		// An ongoing whip grapple skips the cooldown check so holding 115 keeps it going.
		if (!continuingWhipGrapple && AuraMoveCooldowns.blocked(player, vars, (int) abilityId)) {
			ZenmeVioBridge.clearAbility(player);
			vars.ZenmevioAbilityToCast = 0.0;
			clearHandledAbility(player);
			vars.syncPlayerVariables(player);
			return;
		}

		// A held ID that was already dispatched does nothing more; sustained abilities rely on
		// this while their ID stays set.
		double lastHandledAbility = player.getPersistentData().m_128459_(LAST_HANDLED_ABILITY_KEY);
		if (lastHandledAbility == abilityId) {
			return;
		}
		player.getPersistentData().m_128347_(LAST_HANDLED_ABILITY_KEY, abilityId);

		// A NaN ability ID passes the range check above but must not be cast.
		if (!(abilityId >= 113 && abilityId <= 118)) {
			return;
		}

		boolean clearAfterCast = true;

		// Slot and damage boost are captured before the procedure runs so the cast sees them.
		ZenmeVioBridge.rememberCurrentAbilitySlot(player, (int) abilityId);
		AuraScaling.captureCastDamageBoost(player);

		// Read again because the stop calls above may have changed the moveset.
		beakoMoves = AbilitySupport.usingBeatriceMoves(player, vars);

		switch ((int) abilityId) {
			case 113 -> Ability1Procedure.execute(player);
			case 114 -> {
				if (!beakoMoves && Ability2Procedure.hasInvisibleProvidenceRuntime(player, vars)) {
					// Invisible Providence is already running; don't cast it again.
				} else {
					Ability2Procedure.execute(player);
				}
				// The ID stays held while Ability2 runtime lives, which keeps the stop check for
				// 114 from ending it.
				clearAfterCast = !Ability2Procedure.hasAbility2Runtime(player, vars);
			}
			case 115 -> {
				Ability3Procedure.execute(player);
				clearAfterCast = !Ability3Procedure.hasWhipGrappleRuntime(player);
			}
			case 116 -> {
				Ability4Procedure.execute(player);
				clearAfterCast = !beakoMoves || !Ability4Procedure.isUlShamakActive(vars);
			}
			case 117 -> {
				if (beakoMoves) {
					if (vars.emmTicks == 0) {
						Ability5Procedure.execute(player);
					}
					// With Beatrice moves, EMM starts only when idle and the ID stays held for as
					// long as emmTicks is nonzero.
					clearAfterCast = vars.emmTicks == 0;
				} else {
					Ability5Procedure.execute(player);
				}
			}
			case 118 -> {
				// Flow is read before the cast so the decision uses the state the cast started
				// from.
				boolean flowNow = ZenmeVioBridge.readBool(player, "Flow");
				Ability6Procedure.execute(player);
				clearAfterCast = !beakoMoves || flowNow || !Ability6Procedure.isAlShamakActive(vars);
			}
		}

		// A held ID both keeps sustained abilities alive on later ticks and, through the repeat
		// guard, prevents a recast.
		if (clearAfterCast) {
			ZenmeVioBridge.clearAbility(player);
			vars.ZenmevioAbilityToCast = 0.0;
			vars.syncPlayerVariables(player);
		} else {
			vars.ZenmevioAbilityToCast = abilityId;
			vars.syncPlayerVariables(player);
		}
	}

	/**
	 * True only inside the ZenmeVio main menu with its Menu string equal to Innate, trimmed and
	 * ignoring case.
	 */
	private static boolean shouldUseAuraMenuControls(Player player) {
		if (!inZenmeVioMainMenu(player)) {
			return false;
		}

		String menu = ZenmeVioBridge.readString(player, "Menu");
		menu = menu == null ? "" : menu.trim();
		return "Innate".equalsIgnoreCase(menu);
	}

	/**
	 * Stores the form state and tick it refreshed with, which the tick handler compares to
	 * throttle refreshes.
	 */
	static void refreshAuraMenuControls(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		if (player == null || vars == null || player.m_9236_().m_5776_()) {
			return;
		}

		boolean beakoOut = AbilitySupport.hasBeatrice(player, vars);
		boolean beakoMoves = AbilitySupport.usingBeatriceMoves(player, vars);
		boolean flow = ZenmeVioBridge.readBool(player, "Flow");
		boolean chant = ZenmeVioBridge.readBool(player, "Chant");
		int formState = (beakoMoves ? 1 : 0) | (flow ? 2 : 0) | (chant ? 4 : 0) | (beakoOut ? 8 : 0);

		AbilitiesNamesProcedure.execute(player, beakoMoves, flow, chant, beakoOut);
		ZenmeVioBridge.run(player, "zenmevio Addon InnateMenuControl @s");
		player.getPersistentData().m_128405_(LAST_FORM_STATE_KEY, formState);
		player.getPersistentData().m_128405_(LAST_ICON_REFRESH_TICK_KEY, player.f_19797_);
		if (!vars.TextureOveride) {
			vars.TextureOveride = true;
		}
		vars.syncPlayerVariables(player);
	}

	/**
	 * Compares the class name as a string, so this check never loads that menu class.
	 */
	private static boolean inZenmeVioMainMenu(Player player) {
		return player != null && player.f_36096_ != null
				&& "zenmevio.world.inventory.MainMenuMenu".equals(player.f_36096_.getClass().getName());
	}
}
