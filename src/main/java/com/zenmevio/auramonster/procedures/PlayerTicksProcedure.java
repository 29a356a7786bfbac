/*
 * Runs per-player tick logic and event handlers for players whose technique resolves to
 * "AuraMonster", with a few countdowns and locks applied to every player. The START phase of
 * onPlayerTick only re-applies freeze locks. The END phase counts down persistent-data timers,
 * records rewind snapshots, keeps the Beatrice UUID pointing at a live entity, and ticks EMM,
 * Ability2 and the Shamak abilities, syncing player variables once if anything changed. Snapshots
 * live in two static maps keyed by entity UUID: a bounded deque of periodic snapshots and a single
 * forced checkpoint that takes priority. tryPassiveReturnByDeath consumes these to teleport the
 * player back to a standable spot, then charges CE, cooldowns and a short death guard.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraPrivateGlow;
import com.zenmevio.auramonster.helpers.AuraRctSupport;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.AuraStairFlowAuraHelper;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.RbdRewindEffectMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side player tick handling for the Aura Monster technique:
 * - Beatrice upkeep and respawn
 * - EMM drain and movement lock
 * - Ability2 and UL / AL Shamak upkeep
 * - passive Return by Death snapshots and rewind
 */
@Mod.EventBusSubscriber
public class PlayerTicksProcedure {
	/**
	 * Periodic snapshots per player, oldest at the head; forceRecordSnapshot trims the deque to
	 * snapshotMaxCount() after each insert, and clearSnapshots removes the entry on logout.
	 */
	private static final Map<UUID, Deque<RbdSnapshot>> RBD_SNAPSHOTS = new ConcurrentHashMap<>();
	/**
	 * Holds at most one forced checkpoint per player. rewindToRandomSnapshot prefers it over the
	 * deque, and it is removed once used or once forcedSnapshot finds it too old or unreachable.
	 */
	private static final Map<UUID, RbdSnapshot> RBD_FORCED_SNAPSHOTS = new ConcurrentHashMap<>();
	/**
	 * A periodic snapshot is taken every 20 END ticks; snapshotMaxCount also divides by this to
	 * size the deque.
	 */
	private static final int SNAPSHOT_INTERVAL_TICKS = 20;
	/**
	 * Persistent-data int counted down once per END tick; while it is positive,
	 * tryPassiveReturnByDeath refuses to fire.
	 */
	private static final String RBD_PASSIVE_BLOCK_KEY = "AuraRbdPassiveBlockedTicks";
	/**
	 * Set after a successful passive rewind and counted down once per END tick, in the same way as
	 * the block key.
	 */
	private static final String RBD_COOLDOWN_KEY = "AuraRbdInternalCooldownTicks";
	/**
	 * Stores an absolute m_46467_ value, not a duration; hasPassiveReturnByDeathGuard compares it
	 * against the current value.
	 */
	private static final String RBD_DEATH_GUARD_UNTIL_KEY = "AuraRbdDeathGuardUntil";
	private static final int RBD_DEATH_GUARD_TICKS = 40;

	/**
	 * START and END share the freeze logic so the player is held in place on both halves of the
	 * tick. All non-lock work happens only in END.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		Player player = event.player;
		if (player.m_9236_().m_5776_()) {
			return;
		}
		if (!player.m_6084_()) {
			return;
		}

		if (event.phase == TickEvent.Phase.START) {
			// Only read here and decremented in END, so a stored value of 3 freezes three START
			// and three END passes (END sees 3, 2, 1 and writes 2, 1, 0).
			int rbdStopTicks = player.getPersistentData().m_128451_("AuraRbdTimeStopTicks");
			if (rbdStopTicks > 0) {
				player.m_20334_(0.0, 0.0, 0.0);
				player.m_6858_(false);
				player.m_5810_();
				player.f_19864_ = true;
				// The 1-second effects are re-given every tick, so they never lapse while the stop
				// counter is positive.
				ZenmeVioBridge.run(player, "/effect give @s zenmevio:movement_stun 1 9 true");
				ZenmeVioBridge.run(player, "/effect give @s zenmevio:ability_disable 1 9 true");
			}
			if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
				enforceOlShamakLock(player);
			}

			// EMM movement is locked at the start of the tick as well as at the end.
			AuraMonsterModVariables.PlayerVariables startVars = AuraMonsterModVariables.get(player);
			if (startVars.emmTicks != 0 && "AuraMonster".equals(getCfTechnique(player, startVars))) {
				Ability5Procedure.enforceEmmLock(player);
				ZenmeVioBridge.run(player, "/effect give @s zenmevio:movement_stun 1 9 true");
			}
			return;
		}
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		// These countdowns run before the technique check, so blocks and cooldowns still expire
		// for players who are not AuraMonster.
		Ability3Procedure.tickMurakShiftCounter(player);
		int passiveBlocked = player.getPersistentData().m_128451_(RBD_PASSIVE_BLOCK_KEY);
		if (passiveBlocked > 0) {
			// A value of 1 removes the key instead of writing 0, so an expired counter leaves no
			// entry behind; for example 3 becomes 2, then 1, then the key is removed.
			if (passiveBlocked == 1) {
				player.getPersistentData().m_128473_(RBD_PASSIVE_BLOCK_KEY);
			} else {
				player.getPersistentData().m_128405_(RBD_PASSIVE_BLOCK_KEY, passiveBlocked - 1);
			}
		}
		int rbdCooldown = player.getPersistentData().m_128451_(RBD_COOLDOWN_KEY);
		if (rbdCooldown > 0) {
			if (rbdCooldown == 1) {
				player.getPersistentData().m_128473_(RBD_COOLDOWN_KEY);
			} else {
				player.getPersistentData().m_128405_(RBD_COOLDOWN_KEY, rbdCooldown - 1);
			}
		}
		int rbdStopTicks = player.getPersistentData().m_128451_("AuraRbdTimeStopTicks");
		if (rbdStopTicks > 0) {
			player.getPersistentData().m_128405_("AuraRbdTimeStopTicks", rbdStopTicks - 1);
			player.m_20334_(0.0, 0.0, 0.0);
			player.m_6858_(false);
			player.m_5810_();
			player.f_19864_ = true;
			ZenmeVioBridge.run(player, "/effect give @s zenmevio:movement_stun 1 9 true");
			ZenmeVioBridge.run(player, "/effect give @s zenmevio:ability_disable 1 9 true");
		}

		// The Ol Shamak lock is also re-applied here, because the START branch returns before END
		// processing.
		Ability6Procedure.tickRbdCleanupMarker(player);
		if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
			enforceOlShamakLock(player);
		}

		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		// Everything below needs the technique, read first from the bridge "Technique" string and
		// then from vars.
		if (!"AuraMonster".equals(getCfTechnique(player, vars))) {
			return;
		}

		AuraRctSupport.unlockIfAura(player);
		AuraStairFlowAuraHelper.tick(player);
		// Called every END tick; recordSnapshot counts rbdSnapshotTicker up to
		// SNAPSHOT_INTERVAL_TICKS and only then stores a snapshot.
		recordSnapshot(player, vars);
		boolean dirty = false;

		// Keep the stored Beatrice UUID pointing at the live companion; if she is gone,
		// a replacement is spawned once the player has existed for 100 ticks.
		if (vars.beatriceDeathCooldownTicks > 0) {
			// The tick counter is mirrored into the beako_summon move cooldown in ticks through
			// setTicks, whereas set elsewhere takes seconds.
			vars.beatriceDeathCooldownTicks--;
			AuraMoveCooldowns.setTicks(player, "beako_summon", 1, vars.beatriceDeathCooldownTicks);
			dirty = true;
		}
		// Resolves Beatrice by the stored UUID first, then falls back to any Beatrice owned by the
		// player.
		BeatriceEntity repairedBeatrice = AbilitySupport.beatrice(player, vars);
		if (repairedBeatrice == null) {
			repairedBeatrice = AbilitySupport.ownedBeatrice(player);
		}
		if (repairedBeatrice != null) {
			// A live Beatrice is re-adopted whenever her UUID differs or a death cooldown or
			// abilitycooldown1 is still pending, because those cooldowns only make sense while she
			// is absent.
			if (!repairedBeatrice.m_20149_().equals(vars.beatriceUUID)
					|| vars.beatriceDeathCooldownTicks > 0
					|| ZenmeVioBridge.readDouble(player, "abilitycooldown1") > 0.0) {
				vars.beatriceUUID = repairedBeatrice.m_20149_();
				vars.beatriceDeathCooldownTicks = 0;
				AuraMoveCooldowns.set(player, "beako_summon", 1, 0);
				dirty = true;
			}
		} else if (vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty()) {
			// The stored Beatrice no longer exists; respawn her.
			if (player.f_19797_ < 100) {
				if (dirty) {
					vars.syncPlayerVariables(player);
				}
				return;
			}
			BeatriceEntity replacement = AbilitySupport.spawnBeatrice(player, player);
			if (replacement != null) {
				vars.beatriceUUID = replacement.m_20149_();
				vars.beatriceDeathCooldownTicks = 0;
				AuraMoveCooldowns.set(player, "beako_summon", 1, 0);
			} else {
				// Clearing the UUID after a failed spawn stops the else-branch from retrying the
				// spawn on every following tick.
				vars.beatriceUUID = "";
				vars.beakoBaseMoveset = false;
			}
			dirty = true;
		}

		if (player instanceof ServerPlayer serverPlayer) {
			AuraPrivateGlow.tickCorLeonis(serverPlayer, vars);
		}

		double heldAbility = ZenmeVioBridge.readDouble(player, "AbilityToCast");
		// EMM ends as soon as AbilityToCast holds anything other than 117.0; the same
		// value-matching pattern gates Ability2 (114.0) and UL Shamak (116.0).
		if (vars.emmTicks != 0 && heldAbility != 117.0) {
			Ability5Procedure.stopEmm(player, vars, true, "EMM released.");
			dirty = true;
		}

		if (vars.emmTicks != 0) {
			vars.emmDrainTicker++;
			dirty = true;
			Ability5Procedure.enforceEmmLock(player);
			ZenmeVioBridge.run(player, "/effect give @s zenmevio:movement_stun 1 9 true");
			BeatriceEntity beatrice = AbilitySupport.beatrice(player, vars);
			if (beatrice != null) {
				AbilitySupport.moveBeatriceToEmmSide(beatrice, player);
				AuraPhotonHooks.emmTick(player, beatrice, player.f_19797_);
			} else {
				Ability5Procedure.stopEmm(player, vars, true, "EMM collapsed.");
			}
			// emmTicks is checked again because stopEmm may already have run earlier in this same
			// tick. For example, with a drain of 5 and 4 CE on the twentieth tick, EMM collapses
			// instead of draining.
			if (vars.emmTicks != 0 && vars.emmDrainTicker >= 20) {
				vars.emmDrainTicker = 0;
				double drain = AuraScaling.drain(player, "emm", AuraBalance.get("emm.drain_per_second"));
				if (ZenmeVioBridge.readCE(player) >= drain) {
					ZenmeVioBridge.drainCE(player, drain);
				} else {
					Ability5Procedure.stopEmm(player, vars, true, "EMM collapsed.");
				}
			}
		}

		// Ability2 keeps running only while its ability is still held.
		if (Ability2Procedure.hasAbility2Runtime(player, vars)) {
			if (heldAbility != 114.0) {
				Ability2Procedure.stopAbility2(player, vars, true);
				dirty = true;
			} else {
				// The tick call is placed before the OR so it runs even when dirty is already
				// true.
				dirty = Ability2Procedure.tickAbility2(player, vars) || dirty;
			}
		}

		if (Ability4Procedure.isUlShamakActive(vars)) {
			// UL Shamak also stops when Beatrice's moves are no longer in use, not only when the
			// held ability changes.
			if (heldAbility != 116.0 || !AbilitySupport.usingBeatriceMoves(player, vars)) {
				Ability4Procedure.stopUlShamak(player, vars, true);
				dirty = true;
			} else {
				dirty = Ability4Procedure.tickUlShamak(player, vars) || dirty;
			}
		}

		if (Ability6Procedure.isAlShamakActive(vars)) {
			// AL Shamak has no held-ability check here; it is ticked as long as it reports itself
			// active.
			dirty = Ability6Procedure.tickAlShamak(player, vars) || dirty;
		}

		// All variable changes made during the tick are sent in one sync.
		if (dirty) {
			vars.syncPlayerVariables(player);
		}
	}

	/**
	 * Deactivates Beatrice when her owner dies.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Deactivation happens only for server-side players who have a stored Beatrice UUID and
		// the AuraMonster technique.
		if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
			return;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (vars.beatriceUUID == null || vars.beatriceUUID.isEmpty()) {
			return;
		}
		if (!"AuraMonster".equals(getCfTechnique(player, vars))) {
			return;
		}
		AbilitySupport.deactivateBeatrice(player, vars, true, true);
	}

	/**
	 * Drops both snapshot map entries so the static maps do not keep logged-out UUIDs, then ends
	 * any scene effects, EMM and its domain.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		clearSnapshots(event.getEntity());
		Ability6Procedure.clearRbdSceneEffects(event.getEntity());
		Ability5Procedure.stopEmm(event.getEntity(), AuraMonsterModVariables.get(event.getEntity()), false, "");
		Ability5Procedure.clearEmmSimpleDomain(event.getEntity());
	}

	/**
	 * If the player crosses dimensions while Beatrice exists, the old entity is discarded and
	 * a replacement is spawned next to the player. If that fails, the summon cooldown is applied.
	 */
	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		Player player = event.getEntity();
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}
		// While Ol Shamak is active, a dimension change is answered by pulling the player back to
		// the seal, and Beatrice is left alone.
		if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
			enforceOlShamakLock(player);
			return;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (vars.beatriceUUID == null || vars.beatriceUUID.isEmpty()) {
			return;
		}
		if (!"AuraMonster".equals(getCfTechnique(player, vars))) {
			return;
		}
		String oldBeatriceUuid = vars.beatriceUUID;
		// If the marked ally was Beatrice, the mark follows the replacement; if no replacement
		// spawns, the mark and its cor state are cleared.
		boolean corMarkedBeatrice = oldBeatriceUuid != null && oldBeatriceUuid.equals(vars.markedAllyUUID);
		AbilitySupport.discardBeatriceByUuid(player, oldBeatriceUuid);
		BeatriceEntity replacement = AbilitySupport.spawnBeatrice(player, player);
		if (replacement != null) {
			vars.beatriceUUID = replacement.m_20149_();
			if (corMarkedBeatrice) {
				vars.markedAllyUUID = vars.beatriceUUID;
			}
		} else {
			vars.beatriceUUID = "";
			if (corMarkedBeatrice) {
				vars.markedAllyUUID = "";
				vars.corBurdenMode = 0;
				vars.corSenseTicks = 0;
			}
			int cooldown = AuraBalance.getInt("beako.death_cooldown");
			// The config value is in seconds; multiplying by 20 gives ticks (for example 30 gives
			// 600), and max keeps any longer death cooldown already running.
			vars.beatriceDeathCooldownTicks = Math.max(vars.beatriceDeathCooldownTicks, cooldown * 20);
			AuraMoveCooldowns.set(player, "beako_summon", 1, cooldown);
		}
		vars.syncPlayerVariables(player);
	}

	/**
	 * A null entity is ignored; both the periodic deque and the forced checkpoint are removed.
	 */
	public static void clearSnapshots(Entity entity) {
		if (entity != null) {
			RBD_SNAPSHOTS.remove(entity.m_20148_());
			RBD_FORCED_SNAPSHOTS.remove(entity.m_20148_());
		}
	}

	/**
	 * Clears the periodic deque and stores a forced checkpoint. Returns false off-server, for
	 * other techniques, during a time stop or RBD scene, or inside the pocket.
	 */
	public static boolean forceReturnByDeathCheckpoint(Entity entity) {
		if (!(entity instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
			return false;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (!"AuraMonster".equals(getCfTechnique(player, vars))) {
			return false;
		}
		return forceRecordSnapshot(player, vars, true);
	}

	/**
	 * Overwrites any existing block with the new length rather than keeping the larger one; zero
	 * or negative lengths are ignored.
	 */
	public static void blockPassiveReturnByDeath(Entity entity, int ticks) {
		if (entity != null && ticks > 0) {
			entity.getPersistentData().m_128405_(RBD_PASSIVE_BLOCK_KEY, ticks);
		}
	}

	/**
	 * Every precondition is checked before rewindToRandomSnapshot, so a refused attempt costs
	 * nothing; costs are charged only after a successful teleport.
	 */
	public static boolean tryPassiveReturnByDeath(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.m_9236_().m_5776_()) {
			return false;
		}
		if (player.getPersistentData().m_128451_(RBD_PASSIVE_BLOCK_KEY) > 0) {
			return false;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		if (!"AuraMonster".equals(getCfTechnique(player, vars))) {
			return false;
		}
		if (passiveReturnByDeathCooldownTicks(player) > 0) {
			return false;
		}

		if (!rewindToRandomSnapshot(serverPlayer)) {
			return false;
		}
		Ability6Procedure.clearRbdSceneEffects(serverPlayer);
		// The variables are read again because the rewind has synced and changed them.
		vars = AuraMonsterModVariables.get(serverPlayer);

		// Beatrice is deactivated first, then the RBD costs and cooldowns are paid.
		AbilitySupport.deactivateBeatrice(serverPlayer, vars, false, true);
		applyRbdBeatriceCooldown(serverPlayer, vars);
		// The CE cost is taken from the value the rewind just restored, and the result never goes
		// below 0.
		ZenmeVioBridge.setCE(serverPlayer, Math.max(0.0, ZenmeVioBridge.readCE(serverPlayer) - AuraScaling.cost(serverPlayer, "rbd", AuraBalance.get("rbd.cost"))));

		setPassiveReturnByDeathCooldown(serverPlayer, passiveRbdCooldownSeconds(serverPlayer) * 20);
		int stunSeconds = Math.max(1, AuraBalance.getInt("rbd.stun_seconds"));
		ZenmeVioBridge.run(serverPlayer, "/effect give @s zenmevio:movement_stun " + stunSeconds + " 4 true");
		ZenmeVioBridge.run(serverPlayer, "/effect give @s zenmevio:grayscale 2 0 true");
		ZenmeVioBridge.run(serverPlayer, "/effect give @s zenmevio:cutscene 1 0 true");
		ZenmeVioBridge.run(serverPlayer, "/effect give @s minecraft:slowness 1 0 true");
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new RbdRewindEffectMessage(30));
		// Grayscale is given for 2 s (40 ticks). After 30 ticks about 10 remain, which passes the
		// ≤35 check in clearPassiveRbdGrayscale; a stronger or longer grayscale from elsewhere is
		// left in place.
		AuraMonsterMod.queueServerWork(30, () -> clearPassiveRbdGrayscale(serverPlayer));
		// f_19802_ is raised to at least 30, never lowered.
		serverPlayer.f_19802_ = Math.max(serverPlayer.f_19802_, 30);
		serverPlayer.m_9236_().m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), AuraMonsterModSounds.RBD_DEATH_CHIME.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		AuraPhotonHooks.rbdRewind(serverPlayer);
		// The guard lasts RBD_DEATH_GUARD_TICKS past the current m_46467_ value.
		serverPlayer.getPersistentData().m_128356_(RBD_DEATH_GUARD_UNTIL_KEY, serverPlayer.m_9236_().m_46467_() + RBD_DEATH_GUARD_TICKS);
		return true;
	}

	/**
	 * A missing key reads as 0 and counts as expired. For example, a guard stored as 1040 still
	 * reports true at 1040; at 1041 the key is removed and false is returned.
	 */
	public static boolean hasPassiveReturnByDeathGuard(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) {
			return false;
		}
		long until = entity.getPersistentData().m_128454_(RBD_DEATH_GUARD_UNTIL_KEY);
		if (until < entity.m_9236_().m_46467_()) {
			entity.getPersistentData().m_128473_(RBD_DEATH_GUARD_UNTIL_KEY);
			return false;
		}
		return until > 0;
	}

	/**
	 * A configured value of zero or less leaves the Beatrice cooldown untouched.
	 */
	private static void applyRbdBeatriceCooldown(ServerPlayer player, AuraMonsterModVariables.PlayerVariables vars) {
		int seconds = Math.max(0, AuraBalance.getInt("rbd.beako_cooldown"));
		if (seconds <= 0) {
			return;
		}
		vars.beatriceDeathCooldownTicks = Math.max(vars.beatriceDeathCooldownTicks, seconds * 20);
		vars.syncPlayerVariables(player);
		AuraMoveCooldowns.set(player, "beako_summon", 1, seconds);
	}

	/**
	 * Does nothing for a null player or when m_9232_ is true; only an amplifier-0 grayscale with
	 * at most 35 ticks left is removed.
	 */
	private static void clearPassiveRbdGrayscale(ServerPlayer player) {
		if (player == null || player.m_9232_()) {
			return;
		}
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("zenmevio", "grayscale"));
		if (effect == null) {
			return;
		}
		MobEffectInstance instance = player.m_21124_(effect);
		if (instance != null && instance.m_19564_() == 0 && instance.m_19557_() <= 35) {
			player.m_21195_(effect);
		}
	}

	public static void showPassiveReturnByDeathStatus(Entity entity) {
		if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) {
			return;
		}
		// Shows whichever of the cooldown and the block lasts longer, so a block is reported even
		// when no cooldown is running.
		int ticks = Math.max(passiveReturnByDeathCooldownTicks(player), player.getPersistentData().m_128451_(RBD_PASSIVE_BLOCK_KEY));
		String message;
		if (ticks > 0) {
			message = "return by death: " + formatTicks(ticks);
		} else if (hasEligibleSnapshot(player)) {
			message = "return by death: ready";
		} else {
			message = "return by death: waiting for a saved point";
		}
		player.m_5661_(Component.m_237113_(message), true);
	}

	private static int passiveReturnByDeathCooldownTicks(Entity entity) {
		return entity == null ? 0 : Math.max(0, entity.getPersistentData().m_128451_(RBD_COOLDOWN_KEY));
	}

	private static void setPassiveReturnByDeathCooldown(Entity entity, int ticks) {
		if (entity == null) {
			return;
		}
		if (ticks <= 0) {
			entity.getPersistentData().m_128473_(RBD_COOLDOWN_KEY);
		} else {
			entity.getPersistentData().m_128405_(RBD_COOLDOWN_KEY, ticks);
		}
	}

	public static void resetPassiveReturnByDeathFromCooldownCommand(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		player.getPersistentData().m_128473_(RBD_COOLDOWN_KEY);
		clearSnapshots(player);
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		vars.rbdSnapshotTicker = 0;
		vars.syncPlayerVariables(player);
		AuraMonsterMod.queueServerWork(1, () -> {
			if (player.m_9232_() || !player.m_6084_()) {
				return;
			}
			AuraMonsterModVariables.PlayerVariables current = AuraMonsterModVariables.get(player);
			if (!"AuraMonster".equals(getCfTechnique(player, current))) {
				return;
			}
			forceRecordSnapshot(player, current, true);
		});
	}

	/**
	 * Rounds up to whole seconds with a floor of 1; for example 1250 ticks gives 62.5, rounded to
	 * 63, shown as "1m 3s", and 5 ticks shows "1s".
	 */
	private static String formatTicks(int ticks) {
		int seconds = Math.max(1, (int) Math.ceil(ticks / 20.0));
		int minutes = seconds / 60;
		int rest = seconds % 60;
		return minutes > 0 ? minutes + "m " + rest + "s" : rest + "s";
	}

	/**
	 * Interpolates linearly from max at mastery 0 to min at mastery ≥ cap. For example, with min
	 * 60, max 180, cap 100 and mastery 25, the result is 180 − 120 × 0.25 = 150 s. Swapped min and
	 * max config values are tolerated.
	 */
	private static int passiveRbdCooldownSeconds(ServerPlayer player) {
		int min = Math.min(AuraBalance.getInt("rbd.cooldown_min_seconds"), AuraBalance.getInt("rbd.cooldown_max_seconds"));
		int max = Math.max(AuraBalance.getInt("rbd.cooldown_min_seconds"), AuraBalance.getInt("rbd.cooldown_max_seconds"));
		if (max <= min) {
			return Math.max(0, min);
		}
		double cap = Math.max(1.0, AuraBalance.get("rbd.cooldown_mastery_for_min"));
		double mastery = Math.max(0.0, Math.min(cap, ZenmeVioBridge.readDouble(player, "InnateMastery")));
		double progress = mastery / cap;
		return Math.max(0, (int) Math.round(max - ((max - min) * progress)));
	}

	private static boolean hasEligibleSnapshot(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return false;
		}
		// The young fallback is included so the status matches what rewindToRandomSnapshot could
		// actually use.
		return !eligibleSnapshots(serverPlayer, false).isEmpty() || !eligibleSnapshots(serverPlayer, true).isEmpty();
	}

	/**
	 * While a valid forced checkpoint exists, no periodic snapshots are taken and the ticker stays
	 * at 0, so the checkpoint is never pushed out of the deque.
	 */
	private static void recordSnapshot(Player player, AuraMonsterModVariables.PlayerVariables vars) {
		if (player.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0 || player.getPersistentData().m_128441_("AuraRbdSceneId")) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer && forcedSnapshot(serverPlayer) != null) {
			vars.rbdSnapshotTicker = 0;
			return;
		}
		vars.rbdSnapshotTicker++;
		if (vars.rbdSnapshotTicker < SNAPSHOT_INTERVAL_TICKS) {
			return;
		}
		vars.rbdSnapshotTicker = 0;
		forceRecordSnapshot(player, vars, false);
	}

	/**
	 * A forced snapshot clears the deque first, so that checkpoint becomes the only periodic
	 * entry. The trim loop keeps at most snapshotMaxCount() entries by dropping the oldest.
	 */
	private static boolean forceRecordSnapshot(Player player, AuraMonsterModVariables.PlayerVariables vars, boolean forced) {
		if (player.getPersistentData().m_128451_("AuraRbdTimeStopTicks") > 0 || player.getPersistentData().m_128441_("AuraRbdSceneId")) {
			return false;
		}
		if (BeakoPocketDoorProcedure.isInsidePocket(player)) {
			return false;
		}
		vars.rbdSnapshotTicker = 0;
		Deque<RbdSnapshot> deque = RBD_SNAPSHOTS.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
		// The cooldown array and the aura cooldown tag are captured together with position,
		// health, CE and fall distance, so a rewind restores all of them as one moment.
		RbdSnapshot snapshot = new RbdSnapshot(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_(), player.m_21223_(), ZenmeVioBridge.readCE(player), cooldownSnapshot(player), AuraMoveCooldowns.snapshot(player), player.f_19789_, player.m_9236_().m_46467_(), player.m_9236_().m_46472_());
		if (forced) {
			deque.clear();
			RBD_FORCED_SNAPSHOTS.put(player.m_20148_(), snapshot);
		}
		deque.addLast(snapshot);
		while (deque.size() > snapshotMaxCount()) {
			deque.removeFirst();
		}
		return true;
	}

	/**
	 * Repositions the player to the stored AuraOlSeal coordinates on every call. If
	 * AuraOlSealDimension names a loaded level other than the current one, the cross-level call is
	 * used and the method returns; otherwise the player is moved within the current level.
	 */
	private static void enforceOlShamakLock(Player player) {
		player.m_20334_(0.0, 0.0, 0.0);
		player.m_6858_(false);
		player.m_20260_(false);
		player.m_5810_();
		player.f_19789_ = 0.0F;
		player.f_19864_ = true;
		ZenmeVioBridge.clearAbility(player);
		ZenmeVioBridge.run(player, "/effect give @s zenmevio:movement_stun 1 9 true");
		ZenmeVioBridge.run(player, "/effect give @s zenmevio:ability_disable 1 9 true");
		if (player instanceof ServerPlayer sp && player.getPersistentData().m_128441_("AuraOlSealX")) {
			double x = player.getPersistentData().m_128459_("AuraOlSealX");
			double y = player.getPersistentData().m_128459_("AuraOlSealY");
			double z = player.getPersistentData().m_128459_("AuraOlSealZ");
			String dimension = player.getPersistentData().m_128461_("AuraOlSealDimension");
			if (!dimension.isEmpty()) {
				ResourceLocation id = ResourceLocation.m_135820_(dimension);
				if (id != null) {
					ServerLevel lockedLevel = sp.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
					if (lockedLevel != null && sp.m_9236_().m_46472_() != lockedLevel.m_46472_()) {
						sp.m_8999_(lockedLevel, x, y, z, player.m_146908_(), player.m_146909_());
						return;
					}
				}
			}
			sp.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
		}
	}

	/**
	 * Selection order: the forced checkpoint, then a random snapshot inside the age window, then,
	 * if none qualifies, the first (oldest) snapshot that is merely younger than the minimum age.
	 */
	public static boolean rewindToRandomSnapshot(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}
		RbdSnapshot chosen = forcedSnapshot(player);
		if (chosen == null) {
			List<RbdSnapshot> eligible = eligibleSnapshots(player, false);
			boolean youngFallback = eligible.isEmpty();
			if (youngFallback) {
				eligible = eligibleSnapshots(player, true);
			}
			if (eligible.isEmpty()) {
				return false;
			}
			chosen = youngFallback ? eligible.get(0) : eligible.get(player.m_9236_().f_46441_.m_188503_(eligible.size()));
		}
		ServerLevel targetLevel = player.f_8924_.m_129880_(chosen.dimension);
		if (targetLevel == null) {
			return false;
		}
		TeleportPosition target = resolveTeleportPosition(targetLevel, chosen);
		if (target == null) {
			return false;
		}
		player.m_8999_(targetLevel, target.x, target.y, target.z, chosen.yaw, chosen.pitch);
		player.m_146922_(chosen.yaw);
		player.m_146926_(chosen.pitch);
		player.f_19789_ = chosen.fallDistance;
		// Health is clamped to the range 1 through m_21233_ and applied again one and two ticks
		// later, so the same value stands after those ticks.
		float restoredHealth = Math.max(1.0F, Math.min(player.m_21233_(), chosen.health));
		restoreRbdHealth(player, restoredHealth);
		AuraMonsterMod.queueServerWork(1, () -> restoreRbdHealth(player, restoredHealth));
		AuraMonsterMod.queueServerWork(2, () -> restoreRbdHealth(player, restoredHealth));
		ZenmeVioBridge.setCE(player, chosen.ce);
		restoreCooldowns(player, chosen.cooldowns);
		AuraMoveCooldowns.restore(player, chosen.auraCooldowns);
		// The forced checkpoint is used up, but the periodic deque is kept, so later rewinds can
		// still pick from it.
		RBD_FORCED_SNAPSHOTS.remove(player.m_20148_());
		player.m_21219_();
		player.m_20095_();
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
		vars.rbdSnapshotTicker = 0;
		vars.syncPlayerVariables(player);
		return true;
	}

	/**
	 * Stale, pocket-located or unreachable checkpoints are removed here, so callers only ever see
	 * a usable one or null.
	 */
	private static RbdSnapshot forcedSnapshot(ServerPlayer player) {
		RbdSnapshot snapshot = RBD_FORCED_SNAPSHOTS.get(player.m_20148_());
		if (snapshot == null) {
			return null;
		}
		long age = player.m_9236_().m_46467_() - snapshot.gameTime;
		if (age > snapshotMaxRewindTicks() || BeakoPocketDoorProcedure.isRbdPocketPosition(player.f_8924_, snapshot.dimension, snapshot.x, snapshot.y, snapshot.z)) {
			RBD_FORCED_SNAPSHOTS.remove(player.m_20148_());
			return null;
		}
		ServerLevel targetLevel = player.f_8924_.m_129880_(snapshot.dimension);
		if (targetLevel == null || resolveTeleportPosition(targetLevel, snapshot) == null) {
			RBD_FORCED_SNAPSHOTS.remove(player.m_20148_());
			return null;
		}
		return snapshot;
	}

	/**
	 * With min 3 s and max 10 s, snapshots aged 60 to 200 ticks qualify. allowYoungFallback drops
	 * the lower bound but keeps the upper one.
	 */
	private static List<RbdSnapshot> eligibleSnapshots(ServerPlayer player, boolean allowYoungFallback) {
		Deque<RbdSnapshot> deque = RBD_SNAPSHOTS.get(player.m_20148_());
		if (deque == null || deque.isEmpty()) {
			return List.of();
		}
		long now = player.m_9236_().m_46467_();
		List<RbdSnapshot> eligible = new ArrayList<>();
		for (RbdSnapshot snapshot : deque) {
			long age = now - snapshot.gameTime;
			if ((allowYoungFallback || age >= snapshotMinRewindTicks()) && age <= snapshotMaxRewindTicks()) {
				ServerLevel targetLevel = player.f_8924_.m_129880_(snapshot.dimension);
				// Pocket positions are skipped before the standability test, so they are never
				// returned even if they would pass it.
				if (BeakoPocketDoorProcedure.isRbdPocketPosition(player.f_8924_, snapshot.dimension, snapshot.x, snapshot.y, snapshot.z)) {
					continue;
				}
				if (targetLevel != null && resolveTeleportPosition(targetLevel, snapshot) != null) {
					eligible.add(snapshot);
				}
			}
		}
		return eligible;
	}

	private static void restoreRbdHealth(ServerPlayer player, float health) {
		if (player == null || !player.m_6084_()) {
			return;
		}
		player.m_21153_(Math.max(1.0F, Math.min(player.m_21233_(), health)));
	}

	/**
	 * abilitycooldown1 through abilitycooldown22 are stored at indices 0 through 21, with negative
	 * values clamped to 0.
	 */
	private static double[] cooldownSnapshot(Player player) {
		double[] values = new double[22];
		for (int i = 1; i <= values.length; i++) {
			values[i - 1] = Math.max(0.0, ZenmeVioBridge.readDouble(player, "abilitycooldown" + i));
		}
		return values;
	}

	private static void restoreCooldowns(ServerPlayer player, double[] values) {
		if (values == null) {
			return;
		}
		// At most 22 values are written back, even when a longer array is passed.
		int count = Math.min(22, values.length);
		for (int i = 1; i <= count; i++) {
			ZenmeVioBridge.writeDouble(player, "abilitycooldown" + i, Math.max(0.0, values[i - 1]));
		}
	}

	/**
	 * A non-blank bridge value wins and is trimmed; otherwise the value from vars is used, and a
	 * null vars gives "".
	 */
	private static String getCfTechnique(Player p, AuraMonsterModVariables.PlayerVariables vars) {
		String tech = ZenmeVioBridge.readString(p, "Technique");
		if (tech != null && !tech.trim().isEmpty()) {
			return tech.trim();
		}
		return vars == null ? "" : vars.ZenmevioTechnique;
	}

	private record RbdSnapshot(double x, double y, double z, float yaw, float pitch, float health, double ce, double[] cooldowns, CompoundTag auraCooldowns, float fallDistance, long gameTime, ResourceKey<Level> dimension) {
	}

	private record TeleportPosition(double x, double y, double z) {
	}

	/**
	 * Both bounds accept swapped config values and never go below 20 ticks; for example, settings
	 * of 3 and 10 give 60 for the minimum and 200 for the maximum.
	 */
	private static int snapshotMinRewindTicks() {
		int min = Math.min(AuraBalance.getInt("rbd.min_rewind_seconds"), AuraBalance.getInt("rbd.max_rewind_seconds"));
		return Math.max(20, min * 20);
	}

	private static int snapshotMaxRewindTicks() {
		int max = Math.max(AuraBalance.getInt("rbd.min_rewind_seconds"), AuraBalance.getInt("rbd.max_rewind_seconds"));
		return Math.max(20, max * 20);
	}

	/**
	 * Sized so the deque covers the maximum rewind window; for example 10 s gives 200 / 20 = 10
	 * snapshots.
	 */
	private static int snapshotMaxCount() {
		int seconds = Math.max(AuraBalance.getInt("rbd.min_rewind_seconds"), AuraBalance.getInt("rbd.max_rewind_seconds"));
		return Math.max(1, (seconds * 20) / SNAPSHOT_INTERVAL_TICKS);
	}

	/**
	 * The exact saved coordinates are kept when they pass isSafeStand. Otherwise the nearest
	 * passing block within radius 3 is used, centred on x and z at +0.5.
	 */
	private static TeleportPosition resolveTeleportPosition(ServerLevel level, RbdSnapshot snapshot) {
		BlockPos exact = BlockPos.m_274561_(snapshot.x, snapshot.y, snapshot.z);
		if (isSafeStand(level, exact)) {
			return new TeleportPosition(snapshot.x, snapshot.y, snapshot.z);
		}
		BlockPos safe = findSafeStand(level, exact, 3);
		return safe == null ? null : new TeleportPosition(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
	}

	/**
	 * Scans the 7×7×7 cube around the centre. The strict < means ties go to the first position
	 * found in dy, dx, dz order.
	 */
	private static BlockPos findSafeStand(ServerLevel level, BlockPos center, int radius) {
		BlockPos best = null;
		int bestDist = Integer.MAX_VALUE;
		for (int dy = -radius; dy <= radius; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					BlockPos pos = center.m_7918_(dx, dy, dz);
					int dist = dx * dx + dy * dy + dz * dz;
					if (dist < bestDist && isSafeStand(level, pos)) {
						best = pos;
						bestDist = dist;
					}
				}
			}
		}
		return best;
	}

	/**
	 * Both the feet block and the head block need empty fluid, an empty collision shape, and
	 * neither of the two excluded block types.
	 */
	private static boolean isOpenPosition(ServerLevel level, BlockPos pos) {
		if (!basicBounds(level, pos)) {
			return false;
		}
		return level.m_6425_(pos).m_76178_() && level.m_6425_(pos.m_7494_()).m_76178_()
				&& level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
				&& !level.m_8055_(pos).m_60713_(Blocks.f_49991_) && !level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49991_)
				&& !level.m_8055_(pos).m_60713_(Blocks.f_50083_) && !level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_50083_);
	}

	private static boolean isSafeStand(ServerLevel level, BlockPos pos) {
		if (!isOpenPosition(level, pos)) {
			return false;
		}
		// The block below needs a non-empty collision shape and must not be any of the three
		// excluded block types.
		return !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()
				&& !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49991_)
				&& !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50083_)
				&& !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50450_);
	}

	/**
	 * Requires the m_6857_ bound check to pass, y to lie strictly above m_141937_ and below
	 * m_151558_ − 1, and the m_46805_ check to hold for the feet, head and floor blocks.
	 */
	private static boolean basicBounds(ServerLevel level, BlockPos pos) {
		return level.m_6857_().m_61937_(pos)
				&& pos.m_123342_() > level.m_141937_()
				&& pos.m_123342_() < level.m_151558_() - 1
				&& level.m_46805_(pos)
				&& level.m_46805_(pos.m_7494_())
				&& level.m_46805_(pos.m_7495_());
	}

}
