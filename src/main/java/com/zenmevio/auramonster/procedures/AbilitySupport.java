/*
 * Helpers for the ability procedures that manage a player's Beatrice companion and reset the
 * player's Aura ability state. A Beatrice is found either through the UUID string stored in
 * PlayerVariables or by scanning levels for one whose persistent "AuraOwnerUUID" tag matches the
 * user. Spawning and discarding are paired: each discard first calls rememberPersistentState into
 * the player's variables, and spawnBeatrice calls restorePersistentState after the new entity is
 * added. The Emm anchor lives in Beatrice's persistent data; it is set by moveBeatriceToEmmSide
 * and removed by clearBeatriceEmmLock. deactivateBeatrice and clearAuraRuntimeState reset
 * PlayerVariables fields and hand the rest of the teardown to the numbered Ability procedures.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class AbilitySupport {
	private AbilitySupport() {}

	/**
	 * These four keys hold the lock flag and captured coordinates in Beatrice's persistent data.
	 * They are written only by moveBeatriceToEmmSide and are always removed together by
	 * clearBeatriceEmmLock.
	 */
	private static final String EMM_SPIRIT_LOCKED_KEY = "AuraEmmSpiritLocked";
	private static final String EMM_SPIRIT_X_KEY = "AuraEmmSpiritX";
	private static final String EMM_SPIRIT_Y_KEY = "AuraEmmSpiritY";
	private static final String EMM_SPIRIT_Z_KEY = "AuraEmmSpiritZ";

	/**
	 * Looks only in the user's own level. Returns null off a ServerLevel, when no UUID is stored,
	 * when the string is not a valid UUID (the IllegalArgumentException from fromString is
	 * caught), or when the entity found is not a BeatriceEntity passing m_6084_.
	 */
	static BeatriceEntity beatrice(Entity user, AuraMonsterModVariables.PlayerVariables vars) {
		if (!(user.m_9236_() instanceof ServerLevel server)) return null;
		if (vars.beatriceUUID == null || vars.beatriceUUID.isEmpty()) return null;
		try {
			Entity entity = server.m_8791_(UUID.fromString(vars.beatriceUUID));
			return entity instanceof BeatriceEntity beatrice && beatrice.m_6084_() ? beatrice : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Does not read the stored UUID. It checks every server level using a box inflated by 192
	 * around the user's current position, and returns the first live match whose owner tag equals
	 * the user's m_20149_ string.
	 */
	static BeatriceEntity ownedBeatrice(Entity user) {
		if (user == null || user.m_20194_() == null) return null;
		String owner = user.m_20149_();
		for (ServerLevel level : user.m_20194_().m_129785_()) {
			for (BeatriceEntity beatrice : level.m_45976_(BeatriceEntity.class, new AABB(user.m_20182_(), user.m_20182_()).m_82400_(192.0))) {
				if (owner.equals(beatrice.getPersistentData().m_128461_("AuraOwnerUUID")) && beatrice.m_6084_()) return beatrice;
			}
		}
		return null;
	}

	static boolean hasBeatrice(Entity user, AuraMonsterModVariables.PlayerVariables vars) {
		return beatrice(user, vars) != null;
	}

	static boolean usingBeatriceMoves(Entity user, AuraMonsterModVariables.PlayerVariables vars) {
		return hasBeatrice(user, vars) && vars != null && !vars.beakoBaseMoveset;
	}

	/**
	 * The old Beatrice is discarded before the new one is created, so its saved state can be
	 * restored afterwards. Attributes are set before m_7967_ adds the entity. Health is then set
	 * to m_21233_ again after restorePersistentState. A non-player user passes null vars to both
	 * the discard and the restore.
	 */
	static BeatriceEntity spawnBeatrice(Entity user, LivingEntity owner) {
		if (!(user.m_9236_() instanceof ServerLevel server)) return null;
		AuraMonsterModVariables.PlayerVariables vars = user instanceof Player ? AuraMonsterModVariables.get(user) : null;
		discardOwnedBeatrices(server, owner, vars);
		BeatriceEntity beatrice = AuraMonsterModEntities.BEATRICE.get().m_20615_(server);
		if (beatrice == null) return null;
		Vec3 spawn = defaultBeatriceAnchor(owner);
		beatrice.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, owner.m_146908_(), 0.0F);
		beatrice.getPersistentData().m_128359_("AuraOwnerUUID", owner.m_20149_());
		beatrice.m_7105_(true);
		beatrice.m_21816_(owner.m_20148_());
		if (beatrice.m_21051_(Attributes.f_22276_) != null) {
			double hp = beatriceMaxHealth(owner);
			beatrice.m_21051_(Attributes.f_22276_).m_22100_(hp);
			beatrice.m_21153_((float) hp);
		}
		if (beatrice.m_21051_(Attributes.f_22284_) != null) beatrice.m_21051_(Attributes.f_22284_).m_22100_(AuraBalance.get("beako.armor"));
		if (beatrice.m_21051_(Attributes.f_22285_) != null) beatrice.m_21051_(Attributes.f_22285_).m_22100_(AuraBalance.get("beako.toughness"));
		server.m_7967_(beatrice);
		beatrice.restorePersistentState(vars);
		beatrice.m_21153_(beatrice.m_21233_());
		return beatrice;
	}

	/**
	 * Negative values are clamped: base to at least 1 and bonus to at least 0. For example, base
	 * 40, bonus 30 and cap multiplier 1.5 give min(70, 60) = 60. A multiplier of 0 or less turns
	 * the cap off, giving 70.
	 */
	private static double beatriceMaxHealth(LivingEntity owner) {
		double base = Math.max(1.0, AuraBalance.get("beako.health"));
		double bonus = 0.0;
		if (owner instanceof Player player) {
			bonus = Math.max(0.0, AuraMonsterModVariables.get(player).beakoGospelHealthBonus);
		}
		double hp = base + bonus;
		double capMultiplier = AuraBalance.get("beako.gospel_health_cap_multiplier");
		if (capMultiplier > 0.0) hp = Math.min(hp, base * capMultiplier);
		return hp;
	}

	/**
	 * Only owned Beatrices in this one level within 96 blocks are removed, and each one's state is
	 * saved into vars before m_146870_.
	 */
	private static void discardOwnedBeatrices(ServerLevel server, LivingEntity owner, AuraMonsterModVariables.PlayerVariables vars) {
		if (server == null || owner == null) return;
		String ownerId = owner.m_20149_();
		for (BeatriceEntity beatrice : server.m_45976_(BeatriceEntity.class, new AABB(owner.m_20182_(), owner.m_20182_()).m_82400_(96.0))) {
			if (ownerId.equals(beatrice.getPersistentData().m_128461_("AuraOwnerUUID"))) {
				beatrice.rememberPersistentState(vars, owner);
				beatrice.m_146870_();
			}
		}
	}

	/**
	 * Look is the horizontal facing taken from yaw, and right is look turned a quarter turn. At
	 * yaw 0, look is (0,0,1) and right is (-1,0,0), so the anchor is the owner's position plus
	 * (-1.55, 0.75×height, -2.2): behind and off to one side.
	 */
	static Vec3 defaultBeatriceAnchor(LivingEntity owner) {
		double yaw = Math.toRadians(owner.m_146908_());
		Vec3 look = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
		Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
		return owner.m_20182_().m_82549_(look.m_82490_(-2.2)).m_82549_(right.m_82490_(1.55)).m_82520_(0.0, owner.m_20206_() * 0.75, 0.0);
	}

	/**
	 * Close behind the owner, 0.48 back along the facing. For an owner 1.8 tall the height is
	 * 1.8×0.86−0.5 = 1.048.
	 */
	static Vec3 emmBeatriceAnchor(LivingEntity owner) {
		double yaw = Math.toRadians(owner.m_146908_());
		Vec3 look = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
		return owner.m_20182_().m_82549_(look.m_82490_(-0.48)).m_82520_(0.0, owner.m_20206_() * 0.86 - 0.5, 0.0);
	}

	static void moveBeatriceToEmmSide(BeatriceEntity beatrice, LivingEntity owner) {
		// The anchor is captured once and reused until the lock is cleared
		if (!beatrice.getPersistentData().m_128471_(EMM_SPIRIT_LOCKED_KEY)) {
			Vec3 locked = emmBeatriceAnchor(owner);
			beatrice.getPersistentData().m_128379_(EMM_SPIRIT_LOCKED_KEY, true);
			beatrice.getPersistentData().m_128347_(EMM_SPIRIT_X_KEY, locked.f_82479_);
			beatrice.getPersistentData().m_128347_(EMM_SPIRIT_Y_KEY, locked.f_82480_);
			beatrice.getPersistentData().m_128347_(EMM_SPIRIT_Z_KEY, locked.f_82481_);
		}
		Vec3 anchor = new Vec3(
			beatrice.getPersistentData().m_128459_(EMM_SPIRIT_X_KEY),
			beatrice.getPersistentData().m_128459_(EMM_SPIRIT_Y_KEY),
			beatrice.getPersistentData().m_128459_(EMM_SPIRIT_Z_KEY)
		);
		// While locked, the position stays fixed even if the owner moves; only yaw and body/head
		// rotation follow the owner. Velocity is zeroed on every call so the entity does not drift
		// between calls.
		beatrice.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, owner.m_146908_(), 0.0F);
		beatrice.m_5618_(owner.m_146908_());
		beatrice.m_5616_(owner.m_146908_());
		beatrice.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Needed before a later Emm use, otherwise the stale coordinates from the earlier lock would
	 * be reused.
	 */
	static void clearBeatriceEmmLock(BeatriceEntity beatrice) {
		if (beatrice == null) return;
		beatrice.getPersistentData().m_128473_(EMM_SPIRIT_LOCKED_KEY);
		beatrice.getPersistentData().m_128473_(EMM_SPIRIT_X_KEY);
		beatrice.getPersistentData().m_128473_(EMM_SPIRIT_Y_KEY);
		beatrice.getPersistentData().m_128473_(EMM_SPIRIT_Z_KEY);
	}

	static void discardBeatriceByUuid(Entity user, String uuid) {
		// Reads the user's variables through AuraMonsterModVariables.get so the removed entity's
		// state is still saved.
		discardBeatriceByUuid(user, AuraMonsterModVariables.get(user), uuid);
	}

	/**
	 * Searches every server level for the UUID, with no liveness check. A malformed UUID string is
	 * silently ignored. Each BeatriceEntity found saves its state into vars before being removed.
	 */
	static void discardBeatriceByUuid(Entity user, AuraMonsterModVariables.PlayerVariables vars, String uuid) {
		if (user == null || user.m_20194_() == null || uuid == null || uuid.isEmpty()) return;
		try {
			UUID beatriceUuid = UUID.fromString(uuid);
			for (ServerLevel level : user.m_20194_().m_129785_()) {
				Entity beatrice = level.m_8791_(beatriceUuid);
				if (beatrice instanceof BeatriceEntity beatriceEntity) {
					beatriceEntity.rememberPersistentState(vars, user);
					beatrice.m_146870_();
				}
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Returns false when there is no Beatrice UUID to deactivate, and leaves vars unchanged in
	 * that case.
	 */
	static boolean deactivateBeatrice(Entity user, AuraMonsterModVariables.PlayerVariables vars, boolean deathCooldown, boolean playVoice) {
		if (user == null || vars == null) return false;
		String uuid = vars.beatriceUUID == null ? "" : vars.beatriceUUID;
		if (uuid.isEmpty()) return false;
		if (playVoice) {
			user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
				AuraMonsterModSounds.BEAKO_SUBARU_2.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		}
		discardBeatriceByUuid(user, vars, uuid);
		// The entity is removed using the local uuid copy, so clearing the stored UUID afterwards
		// does not affect the discard.
		vars.beatriceUUID = "";
		vars.beakoBaseMoveset = false;
		if (deathCooldown) {
			int cooldown = AuraBalance.getInt("beako.death_cooldown");
			// The balance value is in seconds and is multiplied by 20 to get ticks, so 30 gives
			// 600. Math.max keeps a longer cooldown that is already running. The same seconds
			// value also sets the "beako_summon" move cooldown.
			vars.beatriceDeathCooldownTicks = Math.max(vars.beatriceDeathCooldownTicks, cooldown * 20);
			AuraMoveCooldowns.set(user, "beako_summon", 1, cooldown);
		} else {
			vars.beatriceDeathCooldownTicks = 0;
		}
		// Emm is stopped after Beatrice is gone, and the variables are synced once at the end so
		// the client sees the final state.
		Ability5Procedure.stopEmm(user, vars, false, "");
		vars.syncPlayerVariables(user);
		return true;
	}

	static void actionbar(Entity user, String message) {
		if (user instanceof Player player)
			player.m_5661_(Component.m_237113_(message), true);
	}

	/**
	 * Returns whether any Aura runtime state is still set for the given variables.
	 */
	static boolean hasAuraRuntimeState(AuraMonsterModVariables.PlayerVariables vars) {
		// Null vars count as having no state. Every condition here corresponds to a field that
		// clearAuraRuntimeState resets or stops.
		return vars != null && (
			(vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty())
			|| vars.beakoBaseMoveset
			|| vars.beatriceDeathCooldownTicks > 0
			|| (vars.markedAllyUUID != null && !vars.markedAllyUUID.isEmpty())
			|| vars.corSenseTicks > 0
			|| vars.corBurdenMode != 0
			|| vars.emmTicks != 0
			|| vars.emmDrainTicker > 0
			|| (vars.invisibleProvidenceTargetUUID != null && !vars.invisibleProvidenceTargetUUID.isEmpty())
			|| vars.invisibleProvidenceGrabTicks > 0
			|| vars.invisibleProvidenceGrabDistance > 0.0
			|| (vars.ulShamakOrbUUID != null && !vars.ulShamakOrbUUID.isEmpty())
			|| vars.ulShamakDrainTicker > 0
			|| (vars.alShamakOrbUUID != null && !vars.alShamakOrbUUID.isEmpty())
			|| vars.alShamakDrainTicker > 0
			|| vars.TextureOveride
		);
	}

	/**
	 * Returns true only if some field was actually set. The entity discard, when requested, runs
	 * before beatriceUUID is blanked because it needs that UUID. Death-cooldown ticks and all move
	 * cooldowns are cleared only when clearBeakoCooldowns is true.
	 */
	static boolean clearAuraRuntimeState(Entity user, AuraMonsterModVariables.PlayerVariables vars, boolean discardBeako, boolean clearBeakoCooldowns) {
		if (vars == null) return false;
		boolean changed = false;

		if (discardBeako) discardBeatriceByUuid(user, vars, vars.beatriceUUID);
		if (vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty()) {
			vars.beatriceUUID = "";
			changed = true;
		}
		if (vars.beakoBaseMoveset) {
			vars.beakoBaseMoveset = false;
			changed = true;
		}
		if (clearBeakoCooldowns && vars.beatriceDeathCooldownTicks > 0) {
			vars.beatriceDeathCooldownTicks = 0;
			changed = true;
		}

		if (vars.markedAllyUUID != null && !vars.markedAllyUUID.isEmpty()) {
			vars.markedAllyUUID = "";
			changed = true;
		}
		if (vars.corSenseTicks != 0) {
			vars.corSenseTicks = 0;
			changed = true;
		}
		if (vars.corBurdenMode != 0) {
			Ability5Procedure.clearCorBurden(user, vars);
			changed = true;
		}

		if (vars.emmTicks != 0) {
			Ability5Procedure.stopEmm(user, vars, false, "");
			changed = true;
		}
		// Called whether or not Emm was active, and it does not affect the returned flag.
		Ability5Procedure.clearEmmSimpleDomain(user);
		if (vars.emmDrainTicker != 0) {
			vars.emmDrainTicker = 0;
			changed = true;
		}

		if ((vars.invisibleProvidenceTargetUUID != null && !vars.invisibleProvidenceTargetUUID.isEmpty())
			|| vars.invisibleProvidenceGrabTicks != 0
			|| vars.invisibleProvidenceGrabDistance != 0.0) {
			Ability2Procedure.clearInvisibleProvidenceGrab(user, vars);
			changed = true;
		}

		if ((vars.ulShamakOrbUUID != null && !vars.ulShamakOrbUUID.isEmpty()) || vars.ulShamakDrainTicker != 0) {
			Ability4Procedure.stopUlShamak(user, vars, false);
			changed = true;
		}

		// Called unconditionally and does not mark a change. Only the Al Shamak fields below
		// decide whether this section reports one.
		Ability2Procedure.stopAbility2(user, vars, false);
		if ((vars.alShamakOrbUUID != null && !vars.alShamakOrbUUID.isEmpty()) || vars.alShamakDrainTicker != 0) {
			Ability6Procedure.stopAlShamak(user, vars, false);
			changed = true;
		}
		if (vars.TextureOveride) {
			vars.TextureOveride = false;
			changed = true;
		}

		// Clearing move cooldowns does not count toward the returned flag.
		if (clearBeakoCooldowns) AuraMoveCooldowns.clearAll(user);
		return changed;
	}

}
