/*
 * Handles the fifth ability slot for the caster. When Beatrice moves are active it starts EMM: it
 * charges CE, records a locked position and angles in persistent data, and forces SimpleDomain on.
 * stopEmm and enforceEmmLock later read and undo that state. Otherwise it manages a Cor Leonis
 * mark stored as a UUID string in the player variables. Chant shares the caster's effects, Flow
 * toggles burden mode 2, and a plain use marks a target, re-marks one or toggles burden mode 1.
 * Burden mode is changed only through setCorBurdenMode, which clamps the value, syncs it and turns
 * MaximumOutput off.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Ability5Procedure {
	/**
	 * These keys are written by lockEmmPosition, read by enforceEmmLock and removed by
	 * clearEmmPosition. The LOCKED flag tells enforceEmmLock whether stored coordinates exist.
	 */
	private static final String EMM_LOCKED_KEY = "AuraEmmLocked";
	private static final String EMM_LOCK_X_KEY = "AuraEmmLockX";
	private static final String EMM_LOCK_Y_KEY = "AuraEmmLockY";
	private static final String EMM_LOCK_Z_KEY = "AuraEmmLockZ";
	private static final String EMM_LOCK_YAW_KEY = "AuraEmmLockYaw";
	private static final String EMM_LOCK_PITCH_KEY = "AuraEmmLockPitch";
	/**
	 * APPLIED records that PREVIOUS holds the SimpleDomain value from before EMM, so
	 * clearEmmSimpleDomain restores it once and only when EMM set it.
	 */
	private static final String EMM_SIMPLE_DOMAIN_APPLIED_KEY = "AuraEmmSimpleDomainApplied";
	private static final String EMM_SIMPLE_DOMAIN_PREVIOUS_KEY = "AuraEmmSimpleDomainPrevious";

	/**
	 * Branch order matters. The Beatrice check comes first, then Chant, then Flow, and only then
	 * plain mark handling, so a caster with several flags set gets the earliest matching action.
	 */
	public static void execute(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		if (entity instanceof LivingEntity caster) {
			AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
			boolean beako = AbilitySupport.usingBeatriceMoves(entity, vars);
			if (beako) {
				// Any nonzero emmTicks counts as EMM running, because stopEmm resets it to 0. A
				// second press during EMM does nothing here.
				if (vars.emmTicks != 0)
					return;
				double cost = AuraScaling.cost(entity, "emm", AuraBalance.get("emm.start_cost"));
				if (ZenmeVioBridge.readCE(entity) < cost) {
					AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE to start EMM.");
					return;
				}
				// -1 is the value that marks EMM as started here. Being nonzero, it makes the
				// guard above and stopEmm treat EMM as active.
				vars.emmTicks = -1;
				vars.emmDrainTicker = 0;
				vars.syncPlayerVariables(entity);
				// The position is captured at start, so enforceEmmLock holds the caster at this
				// spot and not wherever they drift later.
				lockEmmPosition(caster);
				applyEmmSimpleDomain(entity);
				BeatriceEntity beatrice = AbilitySupport.beatrice(entity, vars);
				if (beatrice != null)
					AbilitySupport.moveBeatriceToEmmSide(beatrice, caster);
				caster.m_20334_(0.0, 0.0, 0.0);
				caster.f_19864_ = true;
				AuraPhotonHooks.emmStart(entity, beatrice);
				// The start leaves slot 5 with a cooldown of 0. The emm.cooldown value is applied
				// only when stopEmm is called with cooldown true.
				ZenmeVioBridge.setCooldown(entity, 5, 0);
				AuraMonsterModSounds.play(entity, "block.amethyst_block.chime", SoundSource.PLAYERS, 0.85F, 1.08F);
				entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
						SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9F, 1.5F);
				return;
			}
			boolean flow = ZenmeVioBridge.readBool(entity, "Flow");
			boolean chant = ZenmeVioBridge.readBool(entity, "Chant");
			// Chant is tested before Flow, so with both flags true only shareEffects runs.
			if (chant) {
				shareEffects(entity, caster, vars);
				return;
			}
			if (flow) {
				toggleTakeBurden(entity, vars);
				return;
			}
			if (vars.markedAllyUUID != null && !vars.markedAllyUUID.isEmpty()) {
				// On this branch the mark is dropped and cor.remove_cooldown applied, instead of
				// toggling the burden.
				if (entity.m_6144_()) {
					clearMarkedAlly(entity, vars);
					ZenmeVioBridge.setCooldown(entity, 5,
							AuraBalance.getInt("cor.remove_cooldown"));
					AbilitySupport.actionbar(entity, "Cor Leonis mark removed.");
					return;
				}
				// markedAny is looked up across the whole server, while marked also requires the
				// same level and mark range. An ally that exists but is out of range leads to
				// re-marking whatever is aimed at, as long as it is neither the caster nor the
				// current ally.
				LivingEntity markedAny = getMarkedAllyAny(entity, vars);
				if (markedAny != null) {
					LivingEntity marked = getMarkedAlly(entity, vars);
					if (marked == null) {
						LivingEntity replacement = findCorTarget(caster);
						if (replacement != null && replacement != entity && replacement != markedAny) {
							markTarget(entity, caster, vars, replacement);
							return;
						} else {
							AbilitySupport.actionbar(entity, "No marked ally in range.");
							ZenmeVioBridge.setCooldown(entity, 5, 1);
							return;
						}
					}
					// Mode 1 goes to 0, and both 0 and 2 go to 1. So pressing while the burden is
					// taken (2) shifts it to mode 1 rather than ending it.
					int nextMode = vars.corBurdenMode == 1 ? 0 : 1;
					setCorBurdenMode(entity, vars, nextMode);
					AuraMonsterVfx.corLink(entity, marked);
					AuraPhotonHooks.corBurden(entity, marked, vars.corBurdenMode);
					ZenmeVioBridge.setCooldown(entity, 5, 0);
					AbilitySupport.actionbar(entity,
							vars.corBurdenMode == 1 ? "Cor Leonis burden shifted." : "Cor Leonis burden ended.");
					return;
				}
				// Reached when the stored UUID matches no usable entity: it is malformed, gone,
				// dead or an unmarkable player. The stale mark is cleared and a fresh target is
				// searched for below.
				clearMarkedAlly(entity, vars);
			}
			LivingEntity ally = findCorTarget(caster);
			if (ally != null && ally != entity) {
				markTarget(entity, caster, vars, ally);
				return;
			}
			AbilitySupport.actionbar(entity, "Aim at a target.");
			ZenmeVioBridge.setCooldown(entity, 5, 1);
		}
	}

	/**
	 * Server players are not marked directly. They get a request through CorLeonisAllyProcedure
	 * and the caster gets cor.request_cooldown. Any other entity is marked at once if canAutoMark
	 * allows it.
	 */
	private static void markTarget(Entity entity, LivingEntity caster, AuraMonsterModVariables.PlayerVariables vars,
			LivingEntity ally) {
		if (ally instanceof ServerPlayer playerTarget) {
			if (!CorLeonisAllyProcedure.markablePlayer(playerTarget)) {
				if (entity instanceof Player player)
					player.m_5661_(Component.m_237113_("Cor Leonis needs a survival or adventure player."),
							false);
				ZenmeVioBridge.setCooldown(entity, 5, 1);
				return;
			}
			CorLeonisAllyProcedure.requestMark(caster, playerTarget);
			ZenmeVioBridge.setCooldown(entity, 5,
					AuraBalance.getInt("cor.request_cooldown"));
			return;
		}
		if (!canAutoMark(caster, ally)) {
			if (entity instanceof Player player)
				player.m_5661_(Component.m_237113_("Cor Leonis needs an ally."), false);
			ZenmeVioBridge.setCooldown(entity, 5, 1);
			return;
		}
		setMarkedAlly(entity, ally, vars);
	}

	/**
	 * Resets through setCorBurdenMode, so clearing a mark also syncs variables and turns
	 * MaximumOutput off.
	 */
	private static void clearMarkedAlly(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		if (vars == null)
			return;
		vars.markedAllyUUID = "";
		vars.corSenseTicks = 0;
		setCorBurdenMode(entity, vars, 0);
	}

	/**
	 * Returns at once when emmTicks is already 0, so after the first call further calls do
	 * nothing. The lock and the restore of SimpleDomain happen before emmEnd. Players also lose
	 * any queued ability.
	 */
	public static void stopEmm(Entity entity, AuraMonsterModVariables.PlayerVariables vars, boolean cooldown, String message) {
		if (vars == null || vars.emmTicks == 0)
			return;
		BeatriceEntity beatrice = AbilitySupport.beatrice(entity, vars);
		if (beatrice != null)
			AbilitySupport.clearBeatriceEmmLock(beatrice);
		vars.emmTicks = 0;
		vars.emmDrainTicker = 0;
		clearEmmPosition(entity);
		clearEmmSimpleDomain(entity);
		AuraPhotonHooks.emmEnd(entity, beatrice);
		if (entity instanceof Player player) {
			ZenmeVioBridge.clearAbility(player);
			AbilityDispatchProcedure.clearHandledAbility(player);
			vars.ZenmevioAbilityToCast = 0.0;
		}
		if (cooldown && entity != null)
			AuraMoveCooldowns.set(entity, "emm", 5,
					AuraBalance.getInt("emm.cooldown"));
		if (message != null && !message.isEmpty())
			AbilitySupport.actionbar(entity, message);
	}

	/**
	 * SimpleDomain is reapplied on every call. If the lock keys are missing, the current position
	 * becomes the new lock. The stored coordinates and angles are then passed back to the player,
	 * through the connection object for server players.
	 */
	static void enforceEmmLock(Player player) {
		if (player == null)
			return;
		applyEmmSimpleDomain(player);
		CompoundTag data = player.getPersistentData();
		if (!data.m_128471_(EMM_LOCKED_KEY))
			lockEmmPosition(player);
		double x = data.m_128459_(EMM_LOCK_X_KEY);
		double y = data.m_128459_(EMM_LOCK_Y_KEY);
		double z = data.m_128459_(EMM_LOCK_Z_KEY);
		float yaw = data.m_128457_(EMM_LOCK_YAW_KEY);
		float pitch = data.m_128457_(EMM_LOCK_PITCH_KEY);
		player.m_20256_(Vec3.f_82478_);
		player.m_20260_(false);
		player.m_6858_(false);
		player.m_5810_();
		player.f_19789_ = 0.0F;
		player.f_19864_ = true;
		if (player instanceof ServerPlayer sp)
			sp.f_8906_.m_9774_(x, y, z, yaw, pitch);
		else
			player.m_7678_(x, y, z, yaw, pitch);
	}

	/**
	 * Overwrites any earlier lock with the entity's present position and rotation.
	 */
	private static void lockEmmPosition(LivingEntity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128379_(EMM_LOCKED_KEY, true);
		data.m_128347_(EMM_LOCK_X_KEY, entity.m_20185_());
		data.m_128347_(EMM_LOCK_Y_KEY, entity.m_20186_());
		data.m_128347_(EMM_LOCK_Z_KEY, entity.m_20189_());
		data.m_128350_(EMM_LOCK_YAW_KEY, entity.m_146908_());
		data.m_128350_(EMM_LOCK_PITCH_KEY, entity.m_146909_());
	}

	private static void clearEmmPosition(Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		data.m_128473_(EMM_LOCKED_KEY);
		data.m_128473_(EMM_LOCK_X_KEY);
		data.m_128473_(EMM_LOCK_Y_KEY);
		data.m_128473_(EMM_LOCK_Z_KEY);
		data.m_128473_(EMM_LOCK_YAW_KEY);
		data.m_128473_(EMM_LOCK_PITCH_KEY);
	}

	/**
	 * Example: SimpleDomain was false before EMM. Apply stores previous=false and writes true, and
	 * this method writes false back. A second call finds APPLIED gone and leaves SimpleDomain as
	 * is.
	 */
	static void clearEmmSimpleDomain(Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128471_(EMM_SIMPLE_DOMAIN_APPLIED_KEY))
			return;
		boolean previous = data.m_128471_(EMM_SIMPLE_DOMAIN_PREVIOUS_KEY);
		ZenmeVioBridge.writeBool(entity, "SimpleDomain", previous);
		data.m_128473_(EMM_SIMPLE_DOMAIN_APPLIED_KEY);
		data.m_128473_(EMM_SIMPLE_DOMAIN_PREVIOUS_KEY);
	}

	/**
	 * The previous value is stored only on the first call. Repeated calls from enforceEmmLock
	 * therefore never overwrite it with the true this method writes.
	 */
	private static void applyEmmSimpleDomain(Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128471_(EMM_SIMPLE_DOMAIN_APPLIED_KEY)) {
			data.m_128379_(EMM_SIMPLE_DOMAIN_PREVIOUS_KEY, ZenmeVioBridge.readBool(entity, "SimpleDomain"));
			data.m_128379_(EMM_SIMPLE_DOMAIN_APPLIED_KEY, true);
		}
		ZenmeVioBridge.writeBool(entity, "SimpleDomain", true);
	}

	/**
	 * Mode 2 goes to 0, and both 0 and 1 go to 2. A stale mark is cleared first, so the
	 * out-of-range message also covers a vanished ally.
	 */
	private static void toggleTakeBurden(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		if (vars.markedAllyUUID != null && !vars.markedAllyUUID.isEmpty() && getMarkedAllyAny(entity, vars) == null)
			clearMarkedAlly(entity, vars);
		LivingEntity ally = getMarkedAlly(entity, vars);
		if (ally == null) {
			AbilitySupport.actionbar(entity, "No marked ally in range.");
			return;
		}
		int nextMode = vars.corBurdenMode == 2 ? 0 : 2;
		setCorBurdenMode(entity, vars, nextMode);
		ZenmeVioBridge.setCooldown(entity, 5, 0);
		AuraMonsterVfx.corLink(entity, ally);
		AuraPhotonHooks.corBurden(entity, ally, vars.corBurdenMode);
		AbilitySupport.actionbar(entity,
				vars.corBurdenMode == 2 ? "Cor Leonis burden taken." : "Cor Leonis burden ended.");
	}

	public static void clearCorBurden(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		setCorBurdenMode(entity, vars, 0);
	}

	public static void setCorBurdenMode(Entity entity, AuraMonsterModVariables.PlayerVariables vars, int mode) {
		if (vars == null)
			return;
		// Clamped to 0..2: a mode of 5 becomes 2 and -1 becomes 0. Every call, even one that keeps
		// the same mode, turns MaximumOutput off if it was on.
		vars.corBurdenMode = Math.max(0, Math.min(2, mode));
		vars.syncPlayerVariables(entity);
		if (ZenmeVioBridge.readBool(entity, "MaximumOutput"))
			ZenmeVioBridge.writeBool(entity, "MaximumOutput", false);
	}

	/**
	 * CE is checked before it is drained, and the cost is paid even when the caster has no
	 * effects, giving "shared 0 effects".
	 */
	private static void shareEffects(Entity entity, LivingEntity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (vars.markedAllyUUID != null && !vars.markedAllyUUID.isEmpty() && getMarkedAllyAny(entity, vars) == null)
			clearMarkedAlly(entity, vars);
		LivingEntity ally = getMarkedAlly(entity, vars);
		if (ally == null) {
			AbilitySupport.actionbar(entity, "No marked ally in range.");
			return;
		}
		double cost = AuraScaling.cost(entity, "cor.chant", AuraBalance.get("cor.chant_cost"));
		if (ZenmeVioBridge.readCE(entity) < cost) {
			AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
			return;
		}
		ZenmeVioBridge.drainCE(entity, cost);
		// The loop walks a snapshot list, so the calls on the caster inside it cannot alter the
		// collection being iterated. Each ally copy is built from the original instance.
		ArrayList<MobEffectInstance> copied = new ArrayList<>(caster.m_21220_());
		int count = 0;
		for (MobEffectInstance effect : copied) {
			ally.m_7292_(new MobEffectInstance(effect));
			caster.m_21195_(effect.m_19544_());
			count++;
		}
		AuraMonsterVfx.corLink(entity, ally);
		AuraPhotonHooks.corChant(entity, ally);
		ZenmeVioBridge.setCooldown(entity, 5, AuraBalance.getInt("cor.chant_cooldown"));
		AbilitySupport.actionbar(entity, "Chant: shared " + count + " effects.");
	}

	/**
	 * With cor.mark_range 16, an ally qualifies at a squared distance of up to 256 in the caster's
	 * level, and null is returned otherwise.
	 */
	public static LivingEntity getMarkedAlly(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		LivingEntity ally = getMarkedAllyAny(entity, vars);
		if (ally == null || entity == null || ally.m_9236_() != entity.m_9236_())
			return null;
		double range = AuraBalance.get("cor.mark_range");
		return ally.m_20280_(entity) <= range * range ? ally : null;
	}

	/**
	 * A malformed UUID string yields null instead of throwing. Levels are searched in turn, and
	 * finding a player that is no longer markable ends the search with null.
	 */
	public static LivingEntity getMarkedAllyAny(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		if (entity == null || entity.m_20194_() == null)
			return null;
		if (vars.markedAllyUUID == null || vars.markedAllyUUID.isEmpty())
			return null;
		UUID uuid;
		try {
			uuid = UUID.fromString(vars.markedAllyUUID);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
		for (ServerLevel server : entity.m_20194_().m_129785_()) {
			Entity e = server.m_8791_(uuid);
			if (e instanceof ServerPlayer player && !CorLeonisAllyProcedure.markablePlayer(player))
				return null;
			if (e instanceof LivingEntity living && living.m_6084_())
				return living;
		}
		return null;
	}

	/**
	 * A new mark starts with corSenseTicks 0 and burden mode 0, whatever the previous ally had.
	 */
	static void setMarkedAlly(Entity entity, LivingEntity ally, AuraMonsterModVariables.PlayerVariables vars) {
		if (entity == null || ally == null || vars == null)
			return;
		vars.markedAllyUUID = ally.m_20149_();
		vars.corSenseTicks = 0;
		setCorBurdenMode(entity, vars, 0);
		AuraMonsterVfx.corLink(entity, ally);
		AuraPhotonHooks.corMark(entity, ally);
		ZenmeVioBridge.setCooldown(entity, 5, 0);
		if (entity instanceof Player player)
			player.m_5661_(Component.m_237113_("Cor Leonis marked " + ally.m_7755_().getString() + "."), false);
	}

	// Picks the visible living entity closest to the look direction within a 30 degree cone,
	// preferring the nearer one on ties; falls back to the caster's own Beatrice.
	private static LivingEntity findCorTarget(LivingEntity caster) {
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_().m_82541_();
		// cos(30°) is about 0.866. A target 20° off axis has a dot of about 0.94 and passes, while
		// one 45° off has about 0.707 and is skipped.
		double cos = Math.cos(Math.toRadians(30.0));
		LivingEntity best = null;
		double bestDot = -1.0;
		double bestDist2 = Double.MAX_VALUE;
		double range = AuraBalance.get("cor.mark_range");
		// The search box is a cube reaching range from the eye in each direction. The
		// squared-distance test below trims its corners to a sphere.
		for (LivingEntity le : caster.m_9236_().m_45976_(LivingEntity.class, new AABB(eye, eye).m_82400_(range))) {
			if (le == caster || !le.m_6084_() || le instanceof ShadowOrbEntity
					|| le instanceof InvisibleProvidenceHandEntity || TargetingHelper.isOlShamakSealed(le)
					|| !caster.m_142582_(le))
				continue;
			// The aim point is mid-height of the entity, not its base.
			Vec3 mid = le.m_20182_().m_82520_(0.0, le.m_20206_() * 0.5, 0.0);
			Vec3 to = mid.m_82546_(eye);
			double d2 = to.m_82556_();
			// Entities within about 0.0003 blocks of the eye are skipped, which keeps the
			// zero-length vector from being normalized.
			if (d2 < 1.0E-7 || d2 > range * range)
				continue;
			double dot = to.m_82541_().m_82526_(look);
			if (dot < cos)
				continue;
			// The closest angle wins. Dots within 1e-9 of each other count as equal, and then the
			// smaller squared distance wins.
			if (dot > bestDot + 1.0E-9
					|| Math.abs(dot - bestDot) < 1.0E-9 && d2 < bestDist2) {
				best = le;
				bestDot = dot;
				bestDist2 = d2;
			}
		}
		return best == null ? ownedBeatriceTarget(caster, eye, look, cos, range) : best;
	}

	/**
	 * Same cone and range rules as findCorTarget, but only living Beatrice entities whose
	 * AuraOwnerUUID equals the caster's UUID count. The line-of-sight and exclusion checks of the
	 * main search are not applied.
	 */
	private static LivingEntity ownedBeatriceTarget(LivingEntity caster, Vec3 eye, Vec3 look, double cos, double range) {
		BeatriceEntity best = null;
		double bestDot = -1.0;
		double bestDist2 = Double.MAX_VALUE;
		for (BeatriceEntity beatrice : caster.m_9236_().m_45976_(BeatriceEntity.class,
				new AABB(eye, eye).m_82400_(range))) {
			if (!beatrice.m_6084_() || !caster.m_20149_().equals(beatrice.getPersistentData().m_128461_("AuraOwnerUUID")))
				continue;
			Vec3 mid = beatrice.m_20182_().m_82520_(0.0, beatrice.m_20206_() * 0.5, 0.0);
			Vec3 to = mid.m_82546_(eye);
			double d2 = to.m_82556_();
			if (d2 < 1.0E-7 || d2 > range * range)
				continue;
			double dot = to.m_82541_().m_82526_(look);
			if (dot < cos)
				continue;
			if (dot > bestDot + 1.0E-9
					|| Math.abs(dot - bestDot) < 1.0E-9 && d2 < bestDist2) {
				best = beatrice;
				bestDot = dot;
				bestDist2 = d2;
			}
		}
		return best;
	}

	/**
	 * A Beatrice must be owned by the caster, and a tamed animal must be owned by the caster to
	 * pass early. Otherwise any entity that is neither a Player nor an Enemy is accepted.
	 */
	private static boolean canAutoMark(LivingEntity caster, LivingEntity ally) {
		if (ally instanceof BeatriceEntity)
			return caster.m_20149_().equals(ally.getPersistentData().m_128461_("AuraOwnerUUID"));
		if (ally instanceof TamableAnimal tame && tame.m_21830_(caster))
			return true;
		return !(ally instanceof Player) && !(ally instanceof Enemy);
	}
}
