/*
 * Runs the client-side per-tick work for the aura technique on the local player. At the end of
 * each player tick it updates looping sounds, sends whip input to the server only when it changes,
 * and runs the InvisibleProvidence fallback. It also refreshes the ability texture redirect, which
 * is refreshed again before GUI overlays render. While emmTicks is non-zero it calls
 * stopLocalEmmMovement, and during a murak counter window it scales motion. At the end of each
 * client tick it counts down the Shamak glow, which forces entities to glow and remembers their
 * earlier value for restoring. When no local player exists, it resets every cached value, texture,
 * effect and sound.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.AuraMovesetSwapMessage;
import com.zenmevio.auramonster.network.WhipInputMessage;

import zenmevio.network.ZenmevioModVariables;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "aura_monster_ct")
public final class ClientPlayerTickHandler {
	/**
	 * Maps an entity id to its m_146886_() value from before Shamak forced it. putIfAbsent keeps
	 * the first value recorded, so repeated additions do not capture the forced true.
	 */
	private static final Map<Integer, Boolean> SHAMAK_PREVIOUS_GLOW = new HashMap<>();
	/**
	 * Maps an entity id to its remaining ticks; an id stays here while its count is above zero,
	 * even when its entity is not loaded.
	 */
	private static final Map<Integer, Integer> SHAMAK_GLOW_TICKS = new HashMap<>();
	/**
	 * Area mode, used only when a positive radius is given: entities inside the sphere are
	 * re-added each tick until shamakAreaTicks runs out or the local player leaves the sphere.
	 */
	private static Vec3 shamakCenter = null;
	private static double shamakRadius = 0.0D;
	private static int shamakAreaTicks = 0;
	/**
	 * Last values sent in a WhipInputMessage, compared every tick so that a packet goes out only
	 * when something changes.
	 */
	private static boolean lastWhipUseDown = false;
	private static float lastWhipForward = 0.0F;
	private static float lastWhipStrafe = 0.0F;
	private static boolean lastWhipJumping = false;
	/**
	 * Remaining ticks and a factor clamped to 0..1, used by tickMurakShiftCounter.
	 */
	private static int murakShiftCounterTicks = 0;
	private static float murakShiftCounterMultiplier = 1.0F;

	private ClientPlayerTickHandler() {
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Player player = event.player;
		// Skips null players, players whose level fails m_5776_(), and any player other than the
		// Minecraft instance's LocalPlayer, f_91074_.
		if (player == null || !player.m_9236_().m_5776_() || player != Minecraft.m_91087_().f_91074_) {
			return;
		}

		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		boolean auraTechnique = isAuraTechnique(player, vars);
		// Falls back to a fresh PlayerVariables when the capability is absent, so Flow and Chant
		// read as that object's defaults.
		ZenmevioModVariables.PlayerVariables cfVars = player
				.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new ZenmevioModVariables.PlayerVariables());
		// flow is forced false whenever the technique is not aura, so sounds and textures ignore a
		// leftover Flow flag.
		boolean flow = auraTechnique && cfVars.Flow;
		if (player instanceof LocalPlayer localPlayer) {
			AuraMonsterClientSounds.tick(localPlayer, flow);
		}
		syncWhipUse(player, auraTechnique);
		InvisibleProvidenceInputProcedure.tickFallback(player, auraTechnique);
		refreshAuraAbilityTextures(player, vars, cfVars, auraTechnique, flow);
		if (auraTechnique && vars.emmTicks != 0) {
			stopLocalEmmMovement(player);
		}
		tickMurakShiftCounter(player);
	}

	/**
	 * HIGHEST priority runs this refresh ahead of other Pre overlay listeners, so they see the
	 * current redirect state.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		if (player == null) {
			return;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		boolean auraTechnique = isAuraTechnique(player, vars);
		ZenmevioModVariables.PlayerVariables cfVars = player
				.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new ZenmevioModVariables.PlayerVariables());
		boolean flow = auraTechnique && cfVars.Flow;
		refreshAuraAbilityTextures(player, vars, cfVars, auraTechnique, flow);
	}

	private static void refreshAuraAbilityTextures(Player player, AuraMonsterModVariables.PlayerVariables vars,
			ZenmevioModVariables.PlayerVariables cfVars, boolean auraTechnique, boolean flow) {
		if (auraTechnique) {
			// The server's view counts Beako moves as active when beatriceUUID is non-empty and
			// beakoBaseMoveset is false; AuraHotbarPrediction then decides which moveset to render
			// from that value.
			boolean serverBeakoMoves = vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty()
					&& !vars.beakoBaseMoveset;
			boolean renderBeakoMoves = AuraHotbarPrediction.beakoMovesForRender(player, vars, cfVars, true,
					serverBeakoMoves);
			ClientAbilityTextures.execute(player.m_9236_(), player, renderBeakoMoves, flow, cfVars.Chant, true);
		} else {
			// Leaving the technique drops any pending prediction and resets the texture redirect.
			AuraHotbarPrediction.clear();
			ClientAbilityTextures.restore(player.m_9236_(), player);
		}
	}

	private static boolean isAuraTechnique(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		String technique = ZenmeVioBridge.readString(player, "Technique");
		// A non-blank technique from the bridge decides on its own. The stored ZenmevioTechnique
		// is checked only when the bridge returns null or blank.
		if (technique != null && !technique.trim().isEmpty()) {
			return "AuraMonster".equals(technique.trim());
		}
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		tickShamakGlow();
		AlShamakClientEffects.tick();
		// Without a local player, all cached whip input, the murak counter, prediction, textures,
		// glow, effects and sounds are reset.
		if (Minecraft.m_91087_().f_91074_ == null) {
			lastWhipUseDown = false;
			lastWhipForward = 0.0F;
			lastWhipStrafe = 0.0F;
			lastWhipJumping = false;
			murakShiftCounterTicks = 0;
			murakShiftCounterMultiplier = 1.0F;
			AuraHotbarPrediction.clear();
			ClientAbilityTextures.restore();
			restoreShamakGlow();
			AlShamakClientEffects.clear();
			AuraMonsterClientSounds.stopAll();
		}
	}

	/**
	 * Ticks below zero become 0 and the multiplier is clamped to 0..1; for example, (20, 1.5)
	 * stores 20 ticks with factor 1.0, and (-5, 0.3) disables the counter.
	 */
	public static void setMurakShiftCounter(int ticks, float multiplier) {
		murakShiftCounterTicks = Math.max(0, ticks);
		murakShiftCounterMultiplier = Math.max(0.0F, Math.min(1.0F, multiplier));
	}

	private static void tickMurakShiftCounter(Player player) {
		if (murakShiftCounterTicks <= 0)
			return;
		// Decrementing first means a counter of 20 acts on 20 ticks. The middle component of
		// m_20184_ is scaled only when m_6144_() holds and that component is positive; for
		// example, 0.42 × 0.5 gives 0.21.
		murakShiftCounterTicks--;
		Vec3 movement = player.m_20184_();
		if (player.m_6144_() && movement.f_82480_ > 0.0D) {
			player.m_20334_(movement.f_82479_, movement.f_82480_ * murakShiftCounterMultiplier, movement.f_82481_);
		}
	}

	private static void syncWhipUse(Player player, boolean auraTechnique) {
		Minecraft minecraft = Minecraft.m_91087_();
		// All four values stay zero or false unless the technique is aura, so switching away sends
		// one final all-clear message.
		boolean down = auraTechnique && minecraft.f_91066_.f_92095_.m_90857_();
		float forward = 0.0F;
		float strafe = 0.0F;
		boolean jumping = false;
		if (auraTechnique && player instanceof LocalPlayer localPlayer
				&& localPlayer.f_108618_ != null) {
			forward = localPlayer.f_108618_.f_108567_;
			// strafe is sent with its sign flipped relative to f_108566_.
			strafe = -localPlayer.f_108618_.f_108566_;
			jumping = localPlayer.f_108618_.f_108572_;
		}
		// Float changes under 0.001 count as equal, so rounding noise does not trigger another
		// packet.
		if (down == lastWhipUseDown && Math.abs(forward - lastWhipForward) < 0.001F
				&& Math.abs(strafe - lastWhipStrafe) < 0.001F && jumping == lastWhipJumping)
			return;
		lastWhipUseDown = down;
		lastWhipForward = forward;
		lastWhipStrafe = strafe;
		lastWhipJumping = jumping;
		AuraMonsterMod.PACKET_HANDLER
				.sendToServer(new WhipInputMessage(down, forward, strafe, jumping));
	}

	public static void onLocalAbilitySelected(Entity entity, double selectedAbilityId) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Acts only for the local player and only when the id rounds to 113.
		if (!(entity instanceof LocalPlayer player) || entity != minecraft.f_91074_
				|| Math.round(selectedAbilityId) != 113L)
			return;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		ZenmevioModVariables.PlayerVariables cfVars = player
				.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new ZenmevioModVariables.PlayerVariables());
		// Also requires a non-empty beatriceUUID, m_6144_() false and Chant off.
		if (!isAuraTechnique(player, vars) || vars.beatriceUUID == null || vars.beatriceUUID.isEmpty()
				|| player.m_6144_() || cfVars.Chant)
			return;
		// The requested moveset is the opposite of what the prediction currently shows, starting
		// from the server's beakoBaseMoveset; the id returned by beginMovesetSwap is sent with the
		// message.
		boolean serverBeakoMoves = !vars.beakoBaseMoveset;
		boolean requestedBeakoMoves = !AuraHotbarPrediction.currentMoveset(serverBeakoMoves);
		int requestId = AuraHotbarPrediction.beginMovesetSwap(requestedBeakoMoves);
		AuraMonsterMod.PACKET_HANDLER
				.sendToServer(new AuraMovesetSwapMessage(requestedBeakoMoves, requestId));
	}

	/**
	 * No radius means only the listed ids are added, with no area tracking.
	 */
	public static void addShamakGlow(List<Integer> entityIds, int ticks) {
		addShamakGlow(entityIds, ticks, 0.0D, 0.0D, 0.0D, 0.0D);
	}

	public static void addShamakGlow(List<Integer> entityIds, int ticks, double centerX, double centerY, double centerZ,
			double radius) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null)
			return;
		// With a radius, a local player outside the sphere clears all Shamak glow instead of
		// adding to it. Otherwise area ticks keep the larger of the new and remaining counts; for
		// example, 40 remaining and 20 new keeps 40. Distances are compared squared.
		if (radius > 0.0D) {
			Vec3 center = new Vec3(centerX, centerY, centerZ);
			if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20182_().m_82557_(center) > radius * radius) {
				restoreShamakGlow();
				return;
			}
			shamakCenter = center;
			shamakRadius = radius;
			shamakAreaTicks = Math.max(ticks, shamakAreaTicks);
		}
		for (int id : entityIds) {
			addShamakGlowId(minecraft, id, ticks);
		}
	}

	public static List<Integer> shamakVisionIds() {
		// Returns a new list of tracked ids, which can include ids whose entity is not loaded.
		return SHAMAK_GLOW_TICKS.keySet().stream().toList();
	}

	private static void tickShamakGlow() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null) {
			restoreShamakGlow();
			return;
		}
		// The area scan runs first, so entities it adds are decremented in the same tick, for
		// example from 12 to 11.
		tickShamakArea(minecraft);
		Iterator<Map.Entry<Integer, Integer>> iterator = SHAMAK_GLOW_TICKS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			int next = entry.getValue() - 1;
			Entity target = minecraft.f_91073_.m_6815_(entry.getKey());
			// An entry reaching zero is restored if loaded; an unloaded one is dropped together
			// with its remembered value, without restoring.
			if (next <= 0) {
				if (target != null) {
					target.m_146915_(SHAMAK_PREVIOUS_GLOW.getOrDefault(entry.getKey(), false));
				}
				SHAMAK_PREVIOUS_GLOW.remove(entry.getKey());
				iterator.remove();
			} else {
				if (target == null) {
					entry.setValue(next);
					continue;
				}
				SHAMAK_PREVIOUS_GLOW.putIfAbsent(entry.getKey(), target.m_146886_());
				target.m_146915_(true);
				entry.setValue(next);
			}
		}
	}

	/**
	 * Restores remembered values only for loaded entities, then clears all glow and area state.
	 */
	private static void restoreShamakGlow() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ != null) {
			for (Map.Entry<Integer, Boolean> entry : SHAMAK_PREVIOUS_GLOW.entrySet()) {
				Entity target = minecraft.f_91073_.m_6815_(entry.getKey());
				if (target != null) {
					target.m_146915_(entry.getValue());
				}
			}
		}
		SHAMAK_PREVIOUS_GLOW.clear();
		SHAMAK_GLOW_TICKS.clear();
		shamakCenter = null;
		shamakRadius = 0.0D;
		shamakAreaTicks = 0;
	}

	private static void tickShamakArea(Minecraft minecraft) {
		// An expired or unset area, or a missing local player, resets all Shamak glow state.
		if (shamakAreaTicks <= 0 || shamakCenter == null || minecraft.f_91074_ == null) {
			restoreShamakGlow();
			return;
		}
		--shamakAreaTicks;
		if (minecraft.f_91074_.m_20182_().m_82557_(shamakCenter) > shamakRadius * shamakRadius) {
			restoreShamakGlow();
			return;
		}
		// Scan distance from the player is the radius clamped to 16..96, so radius 8 gives 16 and
		// radius 200 gives 96; the sphere test still uses the raw radius.
		double scan = Math.min(Math.max(shamakRadius, 16.0D), 96.0D);
		double radiusSqr = shamakRadius * shamakRadius;
		for (Entity entity : minecraft.f_91073_.m_104735_()) {
			if (entity instanceof LivingEntity living) {
				if (living != minecraft.f_91074_ && living.m_6084_()
						&& !(living.m_20182_().m_82557_(shamakCenter) > radiusSqr)
						&& !(living.m_20280_(minecraft.f_91074_) > scan * scan)) {
					// Each entity in range is refreshed to at least 12 ticks, so its glow ends
					// about 12 ticks after it leaves the area.
					addShamakGlowId(minecraft, living.m_19879_(), 12);
				}
			}
		}
	}

	/**
	 * Unloaded ids get a remembered false, and loaded ones record their current m_146886_() once
	 * before being forced true. The tick count only grows and is never shortened.
	 */
	private static void addShamakGlowId(Minecraft minecraft, int id, int ticks) {
		Entity target = minecraft.f_91073_.m_6815_(id);
		if (target != null) {
			SHAMAK_PREVIOUS_GLOW.putIfAbsent(id, target.m_146886_());
			target.m_146915_(true);
		} else {
			SHAMAK_PREVIOUS_GLOW.putIfAbsent(id, false);
		}
		SHAMAK_GLOW_TICKS.put(id, Math.max(ticks, SHAMAK_GLOW_TICKS.getOrDefault(id, 0)));
	}

	/**
	 * Sets m_20256_ to Vec3.f_82478_, clears the f_108618_ input fields, and calls m_7249_(false)
	 * on nine f_91066_ entries, including f_92095_, which syncWhipUse reads.
	 */
	private static void stopLocalEmmMovement(Player player) {
		Minecraft minecraft = Minecraft.m_91087_();
		player.m_20256_(Vec3.f_82478_);
		player.m_6858_(false);
		player.m_20260_(false);
		player.m_5810_();
		if (player instanceof LocalPlayer localPlayer) {
			localPlayer.f_108618_.f_108566_ = 0.0F;
			localPlayer.f_108618_.f_108567_ = 0.0F;
			localPlayer.f_108618_.f_108572_ = false;
			localPlayer.f_108618_.f_108573_ = false;
		}
		minecraft.f_91066_.f_92085_.m_7249_(false);
		minecraft.f_91066_.f_92087_.m_7249_(false);
		minecraft.f_91066_.f_92086_.m_7249_(false);
		minecraft.f_91066_.f_92088_.m_7249_(false);
		minecraft.f_91066_.f_92089_.m_7249_(false);
		minecraft.f_91066_.f_92090_.m_7249_(false);
		minecraft.f_91066_.f_92091_.m_7249_(false);
		minecraft.f_91066_.f_92096_.m_7249_(false);
		minecraft.f_91066_.f_92095_.m_7249_(false);
	}
}
