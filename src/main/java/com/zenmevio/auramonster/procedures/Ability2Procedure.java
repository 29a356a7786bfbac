/*
 * Runs the second ability slot on the server, where one call to execute picks one of four spells.
 * With Beatrice moves active it picks Ul Minya (Chant), Flow Minya (Flow) or El Minya; without
 * them it picks Invisible Providence (IP), a flying hand that can grab an entity or a block.
 * Ongoing state lives in the caster's PlayerVariables (grabbed UUID, grab ticks, hold distance)
 * and in persistent NBT keys on the caster, the hand and the targets. tickAbility2 advances
 * whichever runtime exists, stopAbility2 tears both down, and handleInvisibleProvidenceInput turns
 * player input into IP finishers. Timed spells queue lambdas through
 * AuraMonsterMod.queueServerWork, and most of these look the caster up again by UUID before
 * acting, so a caster who leaves or dies quietly cancels the later stages.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.damage.AuraMonsterDamageHandler;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.entity.MinyaStakeEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterMusic;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraPlayerAnimations;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.IpSqueezeFovMessage;
import com.zenmevio.auramonster.network.UlMinyaSceneMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every static field is a final constant, so the class holds no state of its own; all per-cast
 * state is carried in NBT and PlayerVariables, which lets a cast outlive the call that started it.
 */
public class Ability2Procedure {
	/**
	 * Lead time added to the first Flow Minya shot and to its animation; at 0 the first crystal is
	 * due on runtime tick 1, the same tick the runtime starts counting from.
	 */
	private static final int FLOW_MINYA_GATE_LEAD_TICKS = 0;
	/**
	 * Set on a grabbed target together with the owner key, and rewritten every grab tick; clearing
	 * checks the owner so one caster never erases another caster's grab marks.
	 */
	private static final String IP_GRAB_KEY = "AuraInvisibleProvidenceGrab";
	private static final String IP_GRAB_OWNER_KEY = "AuraInvisibleProvidenceGrabOwner";
	/**
	 * Stored on the caster and pointing at the live hand entity; getInvisibleProvidenceHand
	 * removes it as soon as it no longer resolves to a living hand.
	 */
	private static final String IP_HAND_UUID_KEY = "AuraInvisibleProvidenceHandUUID";
	/**
	 * The damage-enabled and support-mode flags are written to both the caster and the hand;
	 * readers check the hand first and fall back to the caster.
	 */
	private static final String IP_DAMAGE_ENABLED_KEY = "AuraInvisibleProvidenceDamageEnabled";
	private static final String IP_SUPPORT_MODE_KEY = "AuraInvisibleProvidenceSupportMode";
	/**
	 * Game-time deadlines: while the finisher lock is in the future further finisher input is
	 * swallowed, and while the runtime lock is in the future no new IP cast may start.
	 */
	private static final String IP_FINISHER_LOCK_UNTIL_KEY = "AuraInvisibleProvidenceFinisherLockUntil";
	private static final String IP_RUNTIME_LOCK_UNTIL_KEY = "AuraInvisibleProvidenceRuntimeLockUntil";
	/**
	 * True on a target only for the duration of one dealInvisibleProvidenceDamage call, so damage
	 * hooks can tell IP finisher damage apart from other damage.
	 */
	private static final String IP_FINISHER_DAMAGE_KEY = "AuraInvisibleProvidenceFinisherDamage";
	/**
	 * Keys of a pending landing splash on a thrown target: owner UUID, damage, radius, remaining
	 * ticks, grace ticks and whether it is the heavier secret variant.
	 */
	private static final String IP_LANDING_OWNER_KEY = "AuraInvisibleProvidenceLandingOwner";
	private static final String IP_LANDING_DAMAGE_KEY = "AuraInvisibleProvidenceLandingDamage";
	private static final String IP_LANDING_RADIUS_KEY = "AuraInvisibleProvidenceLandingRadius";
	private static final String IP_LANDING_TICKS_KEY = "AuraInvisibleProvidenceLandingTicks";
	private static final String IP_LANDING_GRACE_KEY = "AuraInvisibleProvidenceLandingGrace";
	private static final String IP_LANDING_SECRET_KEY = "AuraInvisibleProvidenceLandingSecret";
	/**
	 * Flow Minya runtime counters on the caster; a positive tick count is the only thing
	 * hasFlowMinyaRuntime looks at.
	 */
	private static final String FLOW_MINYA_TICKS_KEY = "AuraFlowMinyaTicks";
	private static final String FLOW_MINYA_NEXT_SHOT_KEY = "AuraFlowMinyaNextShot";
	private static final String FLOW_MINYA_SHOT_INDEX_KEY = "AuraFlowMinyaShotIndex";
	/**
	 * Mob lock bookkeeping: the active flag makes sure the original NoAI value is saved only once,
	 * and the until value lets overlapping casts keep the latest deadline.
	 */
	private static final String UL_MINYA_LOCK_ACTIVE_KEY = "AuraUlMinyaLockActive";
	private static final String UL_MINYA_LOCK_NO_AI_KEY = "AuraUlMinyaLockNoAi";
	private static final String UL_MINYA_LOCK_UNTIL_KEY = "AuraUlMinyaLockUntil";
	/**
	 * Allowed players farther than this horizontally (or farther than radius + 3, whichever is
	 * larger) are dropped from the Ul Minya capture instead of being pulled back.
	 */
	private static final double UL_MINYA_PLAYER_RECAPTURE_LIMIT = 10.0;

	/**
	 * Returns at once for a null entity or on the client. Chant is tested before Flow, so a
	 * Beatrice caster with both flags casts Ul Minya. The shared cast sound at the end is skipped
	 * by every early return, including the Flow IP branch.
	 */
	public static void execute(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		boolean beako = AbilitySupport.usingBeatriceMoves(entity, vars);
		boolean flow = ZenmeVioBridge.readBool(entity, "Flow");
		boolean chant = ZenmeVioBridge.readBool(entity, "Chant");
		double elRange = AuraBalance.get("elminya.range");
		LivingEntity target = null;
		if (beako && chant) {
			// Ul Minya targeting tries the cone search first and, if that finds no one, falls back
			// to the entity nearest the block point the caster is aiming at, so aiming at the
			// floor beside a target still works.
			target = TargetingHelper.findInCone(entity, elRange, 30.0);
			if (target == null)
				target = TargetingHelper.nearestAroundPoint(entity, aimedPoint(entity, elRange), 4.5);
			if (target == null || target == entity)
				return;
			// Owned entities are refused with an action-bar message and a cooldown of 1 on slot 2
			// before any CE is spent.
			if (TargetingHelper.isOwnedBy(target, entity)) {
				AbilitySupport.actionbar(entity, "No target.");
				ZenmeVioBridge.setCooldown(entity, 2, 1);
				return;
			}
			// The CE check comes before the voice line, so a cast that cannot be paid for plays
			// nothing; the CE is drained only after the line has started.
			double cost = AuraScaling.cost(entity, "ulminya", AuraBalance.get("ulminya.cost_base"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			playUlMinyaPrepareLine(entity, target, vars);
			ZenmeVioBridge.drainCE(entity, cost);
			// Base damage and both minimum floors are passed on separately because the player
			// floor or the mob floor is chosen per target when each damage pulse lands.
			double damage = minyaDamage(entity, "ulminya", AuraBalance.get("ulminya.damage_base"));
			double playerMinDamage = ulMinyaMinimumDamage("ulminya.player_min_damage");
			double mobMinDamage = ulMinyaMinimumDamage("ulminya.mob_min_damage");
			castUlMinyaJudgment(entity, target, damage, playerMinDamage, mobMinDamage);
			ZenmeVioBridge.setCooldown(entity, 2, AuraBalance.getInt("ulminya.cooldown"));
		} else if (beako && flow) {
			// Only one Flow Minya runtime may exist at a time. The cost is checked for a single
			// crystal here but not drained; tickFlowMinya drains it per shot and stops the runtime
			// once CE runs out.
			if (hasFlowMinyaRuntime(entity))
				return;
			double cost = AuraScaling.cost(entity, "flowminya", AuraBalance.get("flowminya.cost_per_crystal"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			startFlowMinya(entity);
			// Cooldown 0 while the stream runs; stopFlowMinya sets the El Minya cooldown when the
			// runtime ends.
			ZenmeVioBridge.setCooldown(entity, 2, 0);
			AbilitySupport.actionbar(entity, "El Minya: Flow.");
		} else if (beako) {
			// Here the cone target only decides where the cast sound plays; each stake aims on its
			// own when its gate opens.
			target = TargetingHelper.findInCone(entity, elRange, 30.0);
			double cost = AuraScaling.cost(entity, "elminya", AuraBalance.get("elminya.cost_base"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			ZenmeVioBridge.drainCE(entity, cost);
			int stakeCount = elMinyaStakeCount(entity);
			// Total damage is the per-stake value times the stake count, and castElMinyaBarrage
			// divides it back by the count, so the stake count changes the total and not the
			// damage per stake.
			double damage = minyaDamage(entity, "elminya", AuraBalance.get("elminya.damage_per_stake_base")) * stakeCount;
			// Beatrice's animation lasts until fire time plus min(48, stakes + 10). Example with
			// gate_start 10, fire_start 5 and 20 stakes: fire tick 35, animation 35 + 30 = 65
			// ticks.
			playBeatriceAnimation(entity, BeatriceEntity.ANIMATION_EL_MINYA, elMinyaFireTick(stakeCount) + Math.min(48, stakeCount + 10));
			castElMinyaBarrage(entity, damage, stakeCount);
			ZenmeVioBridge.setCooldown(entity, 2, AuraBalance.getInt("elminya.cooldown"));
			AbilitySupport.actionbar(entity, "El Minya: gates opening.");
		} else {
			// IP cannot be recast while a hand is flying, a grab or block hold is running, or the
			// post-finisher runtime lock is still counting down.
			if (hasInvisibleProvidenceRuntime(entity, vars))
				return;
			if (flow) {
				castFlowInvisibleProvidence(entity);
				return;
			}
			// The m_6144_ state selects support mode, which uses its own cost key and turns the
			// hand's damage off, so a support grab only holds (and may cleanse) its target.
			boolean supportMode = entity.m_6144_();
			double cost = AuraScaling.cost(entity, supportMode ? "ip.support" : "ip", AuraBalance.get("ip.cost_base"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			ZenmeVioBridge.drainCE(entity, cost);
			boolean damageEnabled = !supportMode;
			double damage = damageEnabled ? AuraScaling.additiveDamage(entity, "ip", AuraBalance.get("ip.damage_base")) : 0.0;
			AuraPlayerAnimations.playTimed(entity, "invisible_providence", true, 24);
			launchInvisibleProvidenceHand(entity, vars, damage, damageEnabled, supportMode);
			AuraPhotonHooks.invisibleProvidenceLaunch(entity);
			AuraMonsterModSounds.play(entity, "entity.guardian.attack", SoundSource.PLAYERS, 0.32F, 0.46F);
		}
		Vec3 soundPoint = target == null ? entity.m_20182_() : target.m_20182_();
		// Pitch marks the branch: 0.8 for IP, 1.72 for Ul Minya, 1.52 for Flow Minya and 1.4 for
		// El Minya.
		entity.m_9236_().m_6263_(null, soundPoint.f_82479_, soundPoint.f_82480_, soundPoint.f_82481_, SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, !beako ? 0.8F : chant ? 1.72F : flow ? 1.52F : 1.4F);
	}

	/**
	 * The line plays at Beatrice when she exists, otherwise at the caster.
	 */
	private static void playUlMinyaPrepareLine(Entity caster, LivingEntity target, AuraMonsterModVariables.PlayerVariables vars) {
		if (caster == null || caster.m_9236_().m_5776_())
			return;
		Entity voice = AbilitySupport.beatrice(caster, vars);
		if (voice == null)
			voice = caster;
		voice.m_9236_().m_6263_(null, voice.m_20185_(), voice.m_20186_(), voice.m_20189_(), AuraMonsterModSounds.BEAKO_PREPARE.get(), SoundSource.PLAYERS, 1.65F, 1.0F);
		// Far-away targets hear the line at their own position as well.
		if (target != null && target.m_9236_() == voice.m_9236_() && target.m_20280_(voice) > 16.0)
			target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_() + 0.25, target.m_20189_(), AuraMonsterModSounds.BEAKO_PREPARE.get(), SoundSource.PLAYERS, 1.15F, 0.98F);
	}

	/**
	 * Counts only entity grabs; block grabs and a hand in flight leave the UUID empty and are
	 * detected through grab ticks or the hand entity instead.
	 */
	public static boolean isInvisibleProvidenceActive(AuraMonsterModVariables.PlayerVariables vars) {
		return vars != null && vars.invisibleProvidenceTargetUUID != null && !vars.invisibleProvidenceTargetUUID.isEmpty();
	}

	/**
	 * Checks from cheapest to most expensive: entity grab, any nonzero grab counter (hand in
	 * flight or block held), runtime lock, then a live hand entity. The last lookup also removes a
	 * stale hand UUID from the caster.
	 */
	static boolean hasInvisibleProvidenceRuntime(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (isInvisibleProvidenceActive(vars))
			return true;
		if (vars != null && vars.invisibleProvidenceGrabTicks > 0)
			return true;
		if (caster == null || !(caster.m_9236_() instanceof ServerLevel server))
			return false;
		if (caster.getPersistentData().m_128454_(IP_RUNTIME_LOCK_UNTIL_KEY) > server.m_46467_())
			return true;
		return getInvisibleProvidenceHand(caster, server) != null;
	}

	/**
	 * True while either IP or Flow Minya still has something running, which blocks a new cast on
	 * this slot.
	 */
	static boolean hasAbility2Runtime(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		return hasInvisibleProvidenceRuntime(caster, vars) || hasFlowMinyaRuntime(caster);
	}

	/**
	 * Flow Minya takes priority, so an IP hand left alive at the same time is not advanced while
	 * the stream runs.
	 */
	static boolean tickAbility2(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (hasFlowMinyaRuntime(caster))
			return tickFlowMinya(caster);
		return tickInvisibleProvidence(caster, vars);
	}

	/**
	 * Stops both runtimes; each stop returns early when its runtime is absent, so calling this
	 * with nothing active applies no cooldown.
	 */
	static void stopAbility2(Entity caster, AuraMonsterModVariables.PlayerVariables vars, boolean cooldown) {
		stopFlowMinya(caster, cooldown);
		stopInvisibleProvidenceGrab(caster, vars, cooldown);
	}

	/**
	 * An entity grab is ticked as a grab; anything else (a flying hand or a block hold) goes
	 * through the hand tick.
	 */
	static boolean tickInvisibleProvidence(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (isInvisibleProvidenceActive(vars))
			return tickInvisibleProvidenceGrab(caster, vars);
		return tickInvisibleProvidenceHand(caster, vars);
	}

	/**
	 * Advances a flying hand one step. It clears state off the server and stops with cooldown when
	 * the hand is gone. It sends block modes to the block tick, and ends the flight once the hand
	 * outlives its lifetime or drifts more than range + 1 from the caster's body point. Every path
	 * returns true.
	 */
	private static boolean tickInvisibleProvidenceHand(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (!(caster.m_9236_() instanceof ServerLevel server)) {
			clearInvisibleProvidenceGrab(caster, vars);
			return true;
		}
		InvisibleProvidenceHandEntity hand = getInvisibleProvidenceHand(caster, server);
		if (vars == null || hand == null || !hand.m_6084_()) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		// The keep-alive value is written back to 8 on every tick while the caster keeps driving
		// the hand.
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 8);
		int blockMode = hand.getPersistentData().m_128451_("AuraIPBlockMode");
		if (blockMode == 1 || blockMode == 2)
			return tickInvisibleProvidenceBlock(caster, vars, hand, blockMode);
		vars.invisibleProvidenceGrabTicks++;
		// Strain is based on the total ticks the ability has been held, so a long flight followed
		// by a grab keeps adding up.
		applyInvisibleProvidenceHoldStrain(caster, vars.invisibleProvidenceGrabTicks);
		int age = hand.getPersistentData().m_128451_("AuraHandAge") + 1;
		hand.getPersistentData().m_128405_("AuraHandAge", age);
		double handRange = AuraBalance.get("ip.range");
		if (age > AuraBalance.getInt("ip.hand_lifetime_ticks") || invisibleProvidenceEye(caster).m_82554_(hand.m_20182_()) > handRange + 1.0) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		Vec3 old = hand.m_20182_();
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		double handSpeed = AuraBalance.get("ip.hand_speed");
		Vec3 desired = look.m_82490_(handSpeed);
		Vec3 motion = hand.m_20184_();
		if (motion.m_82556_() < 0.0001)
			motion = desired;
		// Steering blends 38% of the current motion with 62% of the look-direction velocity, then
		// caps it at hand speed. Example with speed 1.2, motion (0,0,1.2) and a look along +x:
		// (0.744, 0, 0.456), length about 0.87, so no cap is needed.
		motion = motion.m_82490_(0.38).m_82549_(desired.m_82490_(0.62));
		if (motion.m_82553_() > handSpeed)
			motion = motion.m_82541_().m_82490_(handSpeed);
		Vec3 next = old.m_82549_(motion);
		// Entities are checked before blocks, so an entity crossed in the same step is grabbed
		// even when a wall lies farther along that step.
		LivingEntity touched = findInvisibleProvidenceTouch(server, caster, old, next);
		if (touched != null) {
			// Touch damage uses the damage stored on the hand at launch and falls back to the
			// configured touch damage when that is not positive. It is nonlethal; if the target
			// dies anyway, the hand stops instead of grabbing a corpse.
			if (invisibleProvidenceDamageEnabled(caster, hand)) {
				double damage = hand.getPersistentData().m_128459_("AuraHandDamage");
				if (damage <= 0.0)
					damage = AuraScaling.additiveDamage(caster, "ip.touch", AuraBalance.get("ip.touch_damage"));
				dealInvisibleProvidenceNonlethal(caster, touched, damage);
				if (!touched.m_6084_()) {
					stopInvisibleProvidenceGrab(caster, vars, true);
					return true;
				}
			}
			// The grab starts whether or not damage was dealt, which is how support mode reaches
			// its targets.
			beginInvisibleProvidenceGrab(caster, touched, vars);
			AuraPhotonHooks.invisibleProvidenceGrabStart(caster, touched, touched.m_20182_());
			AuraMonsterModSounds.play(touched, "entity.guardian.attack", SoundSource.PLAYERS, 0.55F, 0.5F);
			return true;
		}
		HitResult blockHit = findInvisibleProvidenceBlockHit(server, caster, old, next, look);
		// A block that cannot be grabbed (air, no collision shape, negative hardness) still ends
		// the flight with a cooldown.
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			if (blockHit instanceof BlockHitResult block) {
				if (beginInvisibleProvidenceBlockGrab(caster, vars, hand, block))
					return true;
			}
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		moveInvisibleProvidenceHand(hand, next, motion);
		return true;
	}

	/**
	 * Casts the exact segment first and returns at once on a block hit. Otherwise it casts eight
	 * parallel rays around it, four on the axes at 0.18 and four diagonals at 0.126 per axis, and
	 * keeps the hit nearest the start. When every ray misses, the MISS from the exact cast is
	 * returned.
	 */
	private static HitResult findInvisibleProvidenceBlockHit(ServerLevel server, Entity caster, Vec3 start, Vec3 end, Vec3 look) {
		HitResult exact = server.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		if (exact.m_6662_() == HitResult.Type.BLOCK)
			return exact;
		// Widen the hand's hitbox by casting extra rays around the center ray.
		Vec3 side = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
		// Looking straight up or down makes the cross product with world up zero, so the x axis is
		// used as the side vector.
		if (side.m_82556_() < 0.0001)
			side = new Vec3(1.0, 0.0, 0.0);
		side = side.m_82541_();
		Vec3 up = side.m_82537_(look).m_82541_();
		double offset = 0.18;
		Vec3[] offsets = {side.m_82490_(offset), side.m_82490_(-offset), up.m_82490_(offset), up.m_82490_(-offset), side.m_82490_(offset * 0.7).m_82549_(up.m_82490_(offset * 0.7)), side.m_82490_(-offset * 0.7).m_82549_(up.m_82490_(offset * 0.7)), side.m_82490_(offset * 0.7).m_82549_(up.m_82490_(-offset * 0.7)), side.m_82490_(-offset * 0.7).m_82549_(up.m_82490_(-offset * 0.7))};
		HitResult best = exact;
		double bestDist = Double.MAX_VALUE;
		for (Vec3 offsetVec : offsets) {
			HitResult hit = server.m_45547_(new ClipContext(start.m_82549_(offsetVec), end.m_82549_(offsetVec), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
			if (hit.m_6662_() != HitResult.Type.BLOCK)
				continue;
			double dist = start.m_82557_(hit.m_82450_());
			if (dist < bestDist) {
				best = hit;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * Turns the hand into a block carrier and returns false when the block cannot be taken. Damage
	 * is base + hardness × per-hardness, capped at the maximum. Example with base 4, 1.5 per
	 * hardness, hardness 3 and max 12: 8.5. Support mode makes it 0.
	 */
	private static boolean beginInvisibleProvidenceBlockGrab(Entity caster, AuraMonsterModVariables.PlayerVariables vars, InvisibleProvidenceHandEntity hand, BlockHitResult hit) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || vars == null || hand == null || hit == null)
			return false;
		BlockPos pos = hit.m_82425_();
		BlockState state = server.m_8055_(pos);
		// Rejects air and blocks with no collision shape; a negative hardness (next check) marks
		// an unbreakable block and is rejected too.
		if (state.m_60795_() || state.m_60812_(server, pos).m_83281_())
			return false;
		float hardness = state.m_60800_(server, pos);
		if (hardness < 0.0F)
			return false;
		double rawDamage = Math.min(AuraBalance.get("ip.block_throw_max_damage"), AuraBalance.get("ip.block_throw_base_damage") + Math.max(0.0F, hardness) * AuraBalance.get("ip.block_throw_damage_per_hardness"));
		double damage = invisibleProvidenceSupportMode(caster, hand) ? 0.0 : AuraScaling.additiveDamage(caster, "ip.block_throw", rawDamage);
		hand.setCarriedBlockStateId(Block.m_49956_(state));
		hand.setGrabbingVisual(true);
		// Mode 1 means the block is being pulled in; the block tick switches it to 2 once it
		// reaches the hold point, and the throw sets 3.
		hand.getPersistentData().m_128405_("AuraIPBlockMode", 1);
		hand.getPersistentData().m_128347_("AuraIPBlockDamage", damage);
		hand.getPersistentData().m_128405_("AuraIPBlockLife", AuraBalance.getInt("ip.block_throw_lifetime_ticks"));
		hand.getPersistentData().m_128405_("AuraHandAge", 0);
		// The entity UUID is cleared so the block hold is not counted as an entity grab, and grab
		// ticks restart at 1 so the block-hold limit counts from the grab.
		vars.invisibleProvidenceTargetUUID = "";
		vars.invisibleProvidenceGrabTicks = 1;
		vars.invisibleProvidenceGrabDistance = 0.0;
		// The hand snaps to the block's centre and faces the caster's hold point, so the pull
		// starts from where the block was hit.
		moveInvisibleProvidenceHand(hand, Vec3.m_82512_(pos), invisibleProvidenceBlockHoldPoint(caster).m_82546_(Vec3.m_82512_(pos)));
		vars.syncPlayerVariables(caster);
		server.m_5594_(null, pos, SoundEvents.f_144245_, SoundSource.PLAYERS, 0.8F, 0.48F);
		return true;
	}

	/**
	 * Returns false only when the hand or vars are missing. Otherwise it ends the hold with
	 * cooldown once the hold-tick limit is reached, moves the block, and slows and stuns the
	 * caster.
	 */
	private static boolean tickInvisibleProvidenceBlock(Entity caster, AuraMonsterModVariables.PlayerVariables vars, InvisibleProvidenceHandEntity hand, int mode) {
		if (vars == null || hand == null || !hand.m_6084_())
			return false;
		vars.invisibleProvidenceGrabTicks++;
		applyInvisibleProvidenceHoldStrain(caster, vars.invisibleProvidenceGrabTicks);
		if (vars.invisibleProvidenceGrabTicks >= AuraBalance.getInt("ip.block_hold_ticks")) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		Vec3 hold = invisibleProvidenceBlockHoldPoint(caster);
		Vec3 current = hand.m_20182_();
		Vec3 delta = hold.m_82546_(current);
		double distance = delta.m_82553_();
		// Mode 1 pulls the block toward the caster; mode 2 holds it in front.
		if (mode == 1 && distance > 0.12) {
			double speed = Math.max(0.05, AuraBalance.get("ip.block_pull_speed"));
			Vec3 step = delta.m_82553_() > speed ? delta.m_82541_().m_82490_(speed) : delta;
			moveInvisibleProvidenceHand(hand, current.m_82549_(step), step);
		} else {
			// Within 0.12 of the hold point, or already in mode 2, the block is pinned to the hold
			// point each tick and faces the caster's look.
			hand.getPersistentData().m_128405_("AuraIPBlockMode", 2);
			moveInvisibleProvidenceHand(hand, hold, caster.m_20154_());
		}
		// Clamps a negative carried block id to 0 and leaves valid ids unchanged.
		hand.setCarriedBlockStateId(Math.max(0, hand.getCarriedBlockStateId()));
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 8);
		// The caster keeps 45% of their velocity each tick and is stunned again, so holding a
		// block mostly roots them in place.
		caster.m_20256_(caster.m_20184_().m_82490_(0.45));
		caster.f_19864_ = true;
		ZenmeVioBridge.run(caster, "/effect give @s zenmevio:movement_stun 1 0 true");
		return true;
	}

	/**
	 * Runs one tick of an entity grab. A missing, dead or sealed target ends it with cooldown, and
	 * so does reaching the grab lifetime. Otherwise the target is dragged toward the hold point,
	 * the hand is placed at it, and the grab marks are written again so they survive anything that
	 * clears them in between.
	 */
	static boolean tickInvisibleProvidenceGrab(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		if (!(caster.m_9236_() instanceof ServerLevel server)) {
			clearInvisibleProvidenceGrab(caster, vars);
			return true;
		}
		if (!isInvisibleProvidenceActive(vars))
			return false;
		Entity target = invisibleProvidenceTarget(server, vars);
		if (!(target instanceof LivingEntity livingTarget) || !target.m_6084_() || TargetingHelper.isOlShamakSealed(livingTarget)) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		vars.invisibleProvidenceGrabTicks++;
		applyInvisibleProvidenceHoldStrain(caster, vars.invisibleProvidenceGrabTicks);
		if (vars.invisibleProvidenceGrabTicks >= AuraBalance.getInt("ip.grab_lifetime_ticks")) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return true;
		}
		Vec3 hold = invisibleProvidenceHoldPoint(caster, vars);
		moveGrabbedTarget(target, hold);
		updateInvisibleProvidenceHand(caster, livingTarget, hold);
		target.getPersistentData().m_128379_(IP_GRAB_KEY, true);
		target.getPersistentData().m_128359_(IP_GRAB_OWNER_KEY, caster.m_20149_());
		// Fall distance is reset every tick so being carried through the air does not pile up fall
		// damage; no_fall_damage covers the moment of release.
		target.f_19789_ = 0.0F;
		target.f_19864_ = true;
		caster.m_20256_(caster.m_20184_().m_82490_(0.32));
		caster.f_19864_ = true;
		ZenmeVioBridge.run(caster, "/effect give @s zenmevio:movement_stun 1 0 true");
		ZenmeVioBridge.run(livingTarget, "/effect give @s zenmevio:movement_stun 1 1 true");
		ZenmeVioBridge.run(livingTarget, "/effect give @s zenmevio:no_fall_damage 3 0 true");
		// Grabbed players get a FOV squeeze every 5 ticks, with strength clamp(0.055 + ticks/1000,
		// 0.055, 0.12): 0.075 at tick 20, capped from tick 65.
		if (livingTarget instanceof ServerPlayer player && vars.invisibleProvidenceGrabTicks % 5 == 0) {
			float strength = (float) Mth.m_14008_(0.055 + vars.invisibleProvidenceGrabTicks / 1000.0, 0.055, 0.12);
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new IpSqueezeFovMessage(9, strength));
		}
		int squeezeInterval = Math.max(1, AuraBalance.getInt("ip.squeeze_interval_ticks"));
		// Squeeze damage uses the caster's damage flag (on by default when absent) and lands every
		// squeeze interval, floored at 1 tick. It is nonlethal, so a hold never kills.
		if (invisibleProvidenceDamageEnabled(caster, null) && vars.invisibleProvidenceGrabTicks % squeezeInterval == 0) {
			double squeeze = AuraScaling.damage(caster, "ip.squeeze", AuraBalance.get("ip.squeeze_damage"));
			dealInvisibleProvidenceNonlethal(caster, livingTarget, squeeze);
		}
		// Visuals and particles run every 4 ticks rather than every tick to limit particle and
		// command load.
		if (vars.invisibleProvidenceGrabTicks % 4 == 0) {
			AuraMonsterVfx.invisibleProvidenceGrip(caster, livingTarget, hold, vars.invisibleProvidenceGrabTicks);
			AuraPhotonHooks.invisibleProvidenceGrabTick(caster, livingTarget, hold, vars.invisibleProvidenceGrabTicks);
			ZenmeVioBridge.run(caster, "/execute positioned " + hold.f_82479_ + " " + (hold.f_82480_ + 0.2) + " " + hold.f_82481_ + " run particle zenmevio:grabe ~ ~ ~ 0.18 0.28 0.18 0 5 force");
		}
		return true;
	}

	// Damages the target but never takes it below 1 health.
	private static void dealInvisibleProvidenceNonlethal(Entity caster, LivingEntity target, double damage) {
		if (caster == null || target == null || damage <= 0.0 || !target.m_6084_())
			return;
		float health = target.m_21223_();
		if (health <= 1.0F)
			return;
		double capped = Math.min(damage, Math.max(0.0F, health - 1.0F));
		if (capped > 0.0)
			dealInvisibleProvidenceDamage(caster, target, capped);
		if (target.m_6084_() && target.m_21223_() < 1.0F)
			target.m_21153_(1.0F);
	}

	/**
	 * Each strain effect starts once held ticks reach its configured threshold; a threshold of 0
	 * or less disables that effect. Durations of 45–50 ticks are applied again every tick, so they
	 * last while the hold lasts. Example with a nausea threshold of 60: amplifier 0 from tick 60,
	 * amplifier 1 from tick 100.
	 */
	private static void applyInvisibleProvidenceHoldStrain(Entity entity, int heldTicks) {
		if (!(entity instanceof LivingEntity caster) || heldTicks <= 0)
			return;
		int nausea = AuraBalance.getInt("ip.strain_nausea_ticks");
		int weakness = AuraBalance.getInt("ip.strain_weakness_ticks");
		int slowness = AuraBalance.getInt("ip.strain_slowness_ticks");
		int disable = AuraBalance.getInt("ip.strain_disable_ticks");
		if (nausea > 0 && heldTicks >= nausea)
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 50, heldTicks >= nausea + 40 ? 1 : 0, false, true, true));
		if (weakness > 0 && heldTicks >= weakness)
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, heldTicks >= weakness + 40 ? 1 : 0, false, true, true));
		if (slowness > 0 && heldTicks >= slowness)
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 1, false, true, true));
		if (disable > 0 && heldTicks >= disable)
			ZenmeVioBridge.run(caster, "/effect give @s zenmevio:ability_disable 2 0 true");
	}

	/**
	 * Returns without a cooldown when there is no hand, no grab and no grab ticks, so repeated
	 * stops never apply the cooldown twice.
	 */
	static void stopInvisibleProvidenceGrab(Entity caster, AuraMonsterModVariables.PlayerVariables vars, boolean cooldown) {
		boolean hasHand = caster != null && caster.m_9236_() instanceof ServerLevel server && getInvisibleProvidenceHand(caster, server) != null;
		if (!hasHand && !isInvisibleProvidenceActive(vars) && (vars == null || vars.invisibleProvidenceGrabTicks == 0))
			return;
		// Cooldown length and key are read before clearing, because clearing removes the
		// support-mode key that decides between the support and normal cooldown.
		int cooldownSeconds = invisibleProvidenceCooldown(caster);
		String cooldownKey = invisibleProvidenceCooldownKey();
		clearInvisibleProvidenceGrab(caster, vars);
		if (cooldown && caster != null)
			AuraMoveCooldowns.set(caster, cooldownKey, 2, cooldownSeconds);
	}

	/**
	 * Handles finisher input. Action 2 squeezes and action 0 punches; any other action drags a
	 * grabbed entity. Actions 0 and 2 throw a held block, and other actions are swallowed while a
	 * block is held. Returns false for a caster not using the AuraMonster technique or with
	 * nothing grabbed, and true once the input was taken, including input swallowed by the
	 * finisher lock.
	 */
	public static boolean handleInvisibleProvidenceInput(Entity caster, int action) {
		if (caster == null || caster.m_9236_().m_5776_())
			return false;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(caster);
		if (!activeAuraTechnique(caster, vars))
			return false;
		if (!(caster.m_9236_() instanceof ServerLevel server))
			return false;
		if (caster.getPersistentData().m_128454_(IP_FINISHER_LOCK_UNTIL_KEY) > server.m_46467_())
			return true;
		InvisibleProvidenceHandEntity hand = getInvisibleProvidenceHand(caster, server);
		int blockMode = hand == null ? 0 : hand.getPersistentData().m_128451_("AuraIPBlockMode");
		if (blockMode == 1 || blockMode == 2) {
			if (action == 0 || action == 2) {
				if (!beginInvisibleProvidenceFinisher(caster))
					return true;
				finishInvisibleProvidenceBlockThrow(caster, vars, hand);
				if (vars != null)
					vars.syncPlayerVariables(caster);
			}
			return true;
		}
		// From here vars is known to be non-null, because isInvisibleProvidenceActive returns
		// false for null.
		if (!isInvisibleProvidenceActive(vars))
			return false;
		Entity found = invisibleProvidenceTarget(server, vars);
		if (!(found instanceof LivingEntity target) || !found.m_6084_() || TargetingHelper.isOlShamakSealed(target)) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			vars.syncPlayerVariables(caster);
			return true;
		}
		// The finisher lock is taken before the finisher runs, so a second input in the same
		// window is swallowed instead of firing twice.
		if (!beginInvisibleProvidenceFinisher(caster))
			return true;
		if (action == 2)
			finishInvisibleProvidenceSqueeze(caster, target, vars);
		else if (action == 0)
			finishInvisibleProvidencePunch(caster, target, vars);
		else
			finishInvisibleProvidenceDrag(caster, target, vars);
		vars.syncPlayerVariables(caster);
		return true;
	}

	/**
	 * A non-blank Technique value read through the bridge wins; only a missing or blank value
	 * falls back to the synced variable.
	 */
	private static boolean activeAuraTechnique(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		String technique = ZenmeVioBridge.readString(entity, "Technique");
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}

	/**
	 * Launches the target along the look, with the horizontal part scaled by the output multiplier
	 * and the lift by its square root, then clamped. Grab marks and stun are removed before
	 * damage, so the target is free when it is hit.
	 */
	private static void finishInvisibleProvidencePunch(Entity caster, LivingEntity target, AuraMonsterModVariables.PlayerVariables vars) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		double throwMultiplier = invisibleProvidenceThrowOutputMultiplier(caster);
		Vec3 launch = look.m_82490_(AuraBalance.get("ip.punch_launch") * throwMultiplier).m_82520_(0.0, AuraBalance.get("ip.punch_lift") * Math.sqrt(throwMultiplier), 0.0);
		launch = clampInvisibleProvidenceLaunch(launch);
		target.getPersistentData().m_128473_(IP_GRAB_KEY);
		target.getPersistentData().m_128473_(IP_GRAB_OWNER_KEY);
		ZenmeVioBridge.run(target, "/effect clear @s zenmevio:movement_stun");
		if (invisibleProvidenceDamageEnabled(caster, null)) {
			dealInvisibleProvidenceDamage(caster, target, AuraScaling.additiveDamage(caster, "ip.punch", AuraBalance.get("ip.punch_damage")));
			// The landing splash is only armed when damage is enabled, so support-mode punches
			// throw the target without an area hit.
			markInvisibleProvidenceLandingSplash(caster, target, AuraScaling.additiveDamage(caster, "ip.punch_splash", AuraBalance.get("ip.punch_splash_damage")), AuraBalance.get("ip.punch_splash_radius"), AuraBalance.getInt("ip.punch_splash_lifetime_ticks"), false);
		}
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 5 0 true");
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_heavy 2 0 true");
		AuraMonsterVfx.invisibleProvidenceRelease(caster, target, false);
		AuraPhotonHooks.invisibleProvidenceFinish(caster, target, false);
		AuraPlayerAnimations.playTimed(caster, "ip_throw", true, 18);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.65F, 0.38F);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.75F, 0.58F);
		// The throw animation has to run before the grab is cleared, because it looks the hand up
		// through the caster's hand UUID.
		playInvisibleProvidenceThrowAnimation(caster, target, look);
		applyInvisibleProvidenceLaunch(target, launch);
		int cooldownSeconds = invisibleProvidenceCooldown(caster);
		String cooldownKey = invisibleProvidenceCooldownKey();
		// The clear keeps the hand alive for its 16-tick throw animation and only removes its UUID
		// from the caster; the runtime lock blocks a recast while the animation plays.
		lockInvisibleProvidenceRuntime(caster);
		clearInvisibleProvidenceGrab(caster, vars, false);
		caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
		AuraMoveCooldowns.set(caster, cooldownKey, 2, cooldownSeconds);
	}

	/**
	 * Requires a positive carried block id and otherwise stops with cooldown. The hand becomes a
	 * free projectile in mode 3, leaving from 0.35 past the hold point at a speed of at least 0.1.
	 * Dropping its UUID from the caster ends the caster's steering.
	 */
	private static void finishInvisibleProvidenceBlockThrow(Entity caster, AuraMonsterModVariables.PlayerVariables vars, InvisibleProvidenceHandEntity hand) {
		if (vars == null || hand == null || hand.getCarriedBlockStateId() <= 0) {
			stopInvisibleProvidenceGrab(caster, vars, true);
			return;
		}
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 start = invisibleProvidenceBlockHoldPoint(caster).m_82549_(look.m_82490_(0.35));
		double speed = Math.max(0.1, AuraBalance.get("ip.block_throw_speed") * invisibleProvidenceThrowOutputMultiplier(caster));
		hand.setGrabbingVisual(false);
		hand.getPersistentData().m_128405_("AuraIPBlockMode", 3);
		hand.getPersistentData().m_128405_("AuraIPBlockLife", AuraBalance.getInt("ip.block_throw_lifetime_ticks"));
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 40);
		moveInvisibleProvidenceHand(hand, start, look.m_82490_(speed));
		caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
		lockInvisibleProvidenceRuntime(caster);
		int cooldownSeconds = invisibleProvidenceCooldown(caster);
		String cooldownKey = invisibleProvidenceCooldownKey();
		// The grab fields are cleared by hand instead of through clearInvisibleProvidenceGrab,
		// which would discard the thrown hand; the cooldown was read above, before the
		// support-mode key is removed.
		vars.invisibleProvidenceTargetUUID = "";
		vars.invisibleProvidenceGrabTicks = 0;
		vars.invisibleProvidenceGrabDistance = 0.0;
		if (caster != null)
			caster.getPersistentData().m_128473_(IP_DAMAGE_ENABLED_KEY);
		if (caster != null)
			caster.getPersistentData().m_128473_(IP_SUPPORT_MODE_KEY);
		AuraMoveCooldowns.set(caster, cooldownKey, 2, cooldownSeconds);
		AuraPlayerAnimations.playTimed(caster, "ip_throw", true, 18);
		caster.m_9236_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.0F, 0.6F);
	}

	/**
	 * Pulls the target to 1.62 blocks in front of the caster, at the caster's feet height plus
	 * 0.04, stops it and stuns it at amplifier 2 for at least 1 second. It ends through
	 * stopInvisibleProvidenceGrab, which also discards the hand and sets the cooldown.
	 */
	private static void finishInvisibleProvidenceDrag(Entity caster, LivingEntity target, AuraMonsterModVariables.PlayerVariables vars) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 pullPoint = caster.m_20182_().m_82549_(look.m_82490_(1.62));
		pullPoint = new Vec3(pullPoint.f_82479_, caster.m_20186_() + 0.04, pullPoint.f_82481_);
		teleportGrabbedTarget(target, pullPoint);
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
		if (invisibleProvidenceDamageEnabled(caster, null))
			dealInvisibleProvidenceDamage(caster, target, AuraScaling.additiveDamage(caster, "ip.drag", AuraBalance.get("ip.drag_damage")));
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:movement_stun " + Math.max(1, AuraBalance.getInt("ip.drag_stun_seconds")) + " 2 true");
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 3 0 true");
		AuraMonsterVfx.invisibleProvidenceRelease(caster, target, true);
		AuraPhotonHooks.invisibleProvidenceFinish(caster, target, true);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.05F, 0.58F);
		lockInvisibleProvidenceRuntime(caster);
		stopInvisibleProvidenceGrab(caster, vars, true);
	}

	/**
	 * The secret finisher: a direct hit, then a slam straight down at a speed of at least 0.1 with
	 * a slight forward drift. The landing splash uses the secret flag, which gives stronger
	 * knockback and particles, and lasts at least 40 ticks.
	 */
	private static void finishInvisibleProvidenceSqueeze(Entity caster, LivingEntity target, AuraMonsterModVariables.PlayerVariables vars) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		target.getPersistentData().m_128473_(IP_GRAB_KEY);
		target.getPersistentData().m_128473_(IP_GRAB_OWNER_KEY);
		ZenmeVioBridge.run(target, "/effect clear @s zenmevio:movement_stun");
		if (invisibleProvidenceDamageEnabled(caster, null)) {
			dealInvisibleProvidenceDamage(caster, target, AuraScaling.additiveDamage(caster, "ip.secret_squeeze", AuraBalance.get("ip.secret_squeeze_damage")));
			markInvisibleProvidenceLandingSplash(caster, target, AuraScaling.additiveDamage(caster, "ip.secret_slam", AuraBalance.get("ip.secret_slam_damage")), AuraBalance.get("ip.secret_slam_radius"), Math.max(40, AuraBalance.getInt("ip.punch_splash_lifetime_ticks")), true);
		}
		double down = Math.max(0.1, AuraBalance.get("ip.secret_down_velocity"));
		target.m_20256_(look.m_82490_(0.18).m_82520_(0.0, -down, 0.0));
		target.f_19789_ = 0.0F;
		target.f_19812_ = true;
		target.f_19864_ = true;
		// Players move themselves on their own client, so the new velocity is also sent to them as
		// a motion packet; other entities just pick up the marked velocity.
		if (target instanceof ServerPlayer player)
			player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 5 0 true");
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_heavy 2 0 true");
		// The grip visual is played at a fixed tick value of 40.
		AuraMonsterVfx.invisibleProvidenceGrip(caster, target, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), 40);
		AuraMonsterVfx.invisibleProvidenceRelease(caster, target, false);
		AuraPhotonHooks.invisibleProvidenceFinish(caster, target, false);
		AuraPlayerAnimations.playTimed(caster, "ip_throw", true, 18);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.85F, 0.32F);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.8F, 0.42F);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.25F, 0.45F);
		int cooldownSeconds = invisibleProvidenceCooldown(caster);
		String cooldownKey = invisibleProvidenceCooldownKey();
		lockInvisibleProvidenceRuntime(caster);
		clearInvisibleProvidenceGrab(caster, vars, false);
		caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
		AuraMoveCooldowns.set(caster, cooldownKey, 2, cooldownSeconds);
	}

	/**
	 * Releases the grab marks and stun before setting the velocity, so the launch is not cancelled
	 * by the hold; fall distance is reset so the throw does not count earlier falling.
	 */
	private static void applyInvisibleProvidenceLaunch(LivingEntity target, Vec3 velocity) {
		target.getPersistentData().m_128473_(IP_GRAB_KEY);
		target.getPersistentData().m_128473_(IP_GRAB_OWNER_KEY);
		ZenmeVioBridge.run(target, "/effect clear @s zenmevio:movement_stun");
		target.m_20256_(velocity);
		target.f_19789_ = 0.0F;
		target.f_19812_ = true;
		target.f_19864_ = true;
		if (target instanceof ServerPlayer player)
			player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
	}

	/**
	 * Ignores the call when any of damage, radius or ticks is not positive. The 4 grace ticks stop
	 * the splash from firing on the throw's first ticks, while the target may still be touching
	 * the ground.
	 */
	private static void markInvisibleProvidenceLandingSplash(Entity caster, LivingEntity target, double damage, double radius, int ticks, boolean secret) {
		if (caster == null || target == null || damage <= 0.0 || radius <= 0.0 || ticks <= 0)
			return;
		CompoundTag data = target.getPersistentData();
		data.m_128359_(IP_LANDING_OWNER_KEY, caster.m_20149_());
		data.m_128347_(IP_LANDING_DAMAGE_KEY, damage);
		data.m_128347_(IP_LANDING_RADIUS_KEY, radius);
		data.m_128405_(IP_LANDING_TICKS_KEY, ticks);
		data.m_128405_(IP_LANDING_GRACE_KEY, 4);
		data.m_128379_(IP_LANDING_SECRET_KEY, secret);
	}

	/**
	 * Runs once per tick on a marked entity. Grace ticks also use up the lifetime. After that the
	 * splash fires when the flying body hits another entity, when the entity lands or collides, or
	 * when only 1 tick is left. Example with 30 ticks: 4 grace ticks leave 26 of flight before a
	 * forced splash.
	 */
	public static void tickInvisibleProvidenceLandingSplash(LivingEntity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		CompoundTag data = entity.getPersistentData();
		int ticks = data.m_128451_(IP_LANDING_TICKS_KEY);
		if (ticks <= 0)
			return;
		int grace = data.m_128451_(IP_LANDING_GRACE_KEY);
		if (grace > 0) {
			data.m_128405_(IP_LANDING_GRACE_KEY, grace - 1);
			data.m_128405_(IP_LANDING_TICKS_KEY, ticks - 1);
			return;
		}
		Entity owner = null;
		if (entity.m_9236_() instanceof ServerLevel server)
			try {
				// A missing or malformed owner UUID leaves the owner null; the splash still
				// happens, and its damage then goes through the plain damage path.
				owner = server.m_8791_(UUID.fromString(data.m_128461_(IP_LANDING_OWNER_KEY)));
			} catch (IllegalArgumentException ignored) {
				owner = null;
			}
		double damage = data.m_128459_(IP_LANDING_DAMAGE_KEY);
		double radius = data.m_128459_(IP_LANDING_RADIUS_KEY);
		boolean secret = data.m_128471_(IP_LANDING_SECRET_KEY);
		LivingEntity bodyImpact = invisibleProvidenceBodyImpact(owner, entity);
		if (bodyImpact != null) {
			Vec3 point = bodyImpact.m_20182_().m_82520_(0.0, bodyImpact.m_20206_() * 0.48, 0.0);
			// The marks are cleared before the splash so the splash cannot fire a second time on a
			// later tick.
			clearInvisibleProvidenceLandingSplash(entity);
			invisibleProvidenceImpactSplash(owner, entity, point, damage, radius, secret);
			return;
		}
		if (ticks > 1 && !entity.m_20096_() && !entity.f_19863_ && !entity.f_19862_) {
			data.m_128405_(IP_LANDING_TICKS_KEY, ticks - 1);
			return;
		}
		clearInvisibleProvidenceLandingSplash(entity);
		invisibleProvidenceImpactSplash(owner, entity, entity.m_20182_(), damage, radius, secret);
	}

	private static void clearInvisibleProvidenceLandingSplash(LivingEntity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128473_(IP_LANDING_OWNER_KEY);
		data.m_128473_(IP_LANDING_DAMAGE_KEY);
		data.m_128473_(IP_LANDING_RADIUS_KEY);
		data.m_128473_(IP_LANDING_TICKS_KEY);
		data.m_128473_(IP_LANDING_GRACE_KEY);
		data.m_128473_(IP_LANDING_SECRET_KEY);
	}

	/**
	 * Finds the nearest valid entity in the path of a thrown body over this tick. Below a squared
	 * speed of 0.015 (about 0.12 blocks per tick) there is no body impact. The box is the body's
	 * box stretched by its motion and grown by 0.32.
	 */
	private static LivingEntity invisibleProvidenceBodyImpact(Entity owner, LivingEntity primary) {
		if (!(primary.m_9236_() instanceof ServerLevel server))
			return null;
		Vec3 motion = primary.m_20184_();
		if (motion.m_82556_() < 0.015)
			return null;
		AABB travel = primary.m_20191_().m_82369_(motion).m_82400_(0.32);
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity target : server.m_45976_(LivingEntity.class, travel)) {
			if (target == primary)
				continue;
			Vec3 point = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
			if (!validInvisibleProvidenceSplashTarget(owner, primary, target, point, 1.75))
				continue;
			if (!target.m_20191_().m_82400_(0.32).m_82381_(travel))
				continue;
			double distance = primary.m_20280_(target);
			if (distance < bestDistance) {
				best = target;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Entry point for a thrown block's impact. Damage is the damage stored on the block times the
	 * configured splash scale, floored at 0.
	 */
	public static void invisibleProvidenceBlockImpactSplash(Entity owner, Entity projectile, Vec3 point, LivingEntity primary) {
		if (projectile == null || projectile.m_9236_().m_5776_() || point == null)
			return;
		double damage = projectile.getPersistentData().m_128459_("AuraIPBlockDamage") * Math.max(0.0, AuraBalance.get("ip.block_throw_splash_damage_scale"));
		invisibleProvidenceImpactSplash(owner, primary, point, damage, AuraBalance.get("ip.block_throw_splash_radius"), false);
	}

	/**
	 * Uses the owner's level, or the primary's when there is no owner, and does nothing when
	 * neither is on the server. Particles and sound play even at zero damage. Hit entities are
	 * pushed away from the point, 0.42 out and 0.24 up for secret splashes and 0.28 and 0.16
	 * otherwise.
	 */
	private static void invisibleProvidenceImpactSplash(Entity owner, LivingEntity primary, Vec3 point, double damage, double radius, boolean secret) {
		if (point == null || radius <= 0.0)
			return;
		ServerLevel server = null;
		if (owner != null && owner.m_9236_() instanceof ServerLevel ownerLevel)
			server = ownerLevel;
		else if (primary != null && primary.m_9236_() instanceof ServerLevel primaryLevel)
			server = primaryLevel;
		if (server == null)
			return;
		server.m_8767_(ParticleTypes.f_123813_, point.f_82479_, point.f_82480_ + 0.25, point.f_82481_, secret ? 3 : 1, 0.15, 0.08, 0.15, 0.0);
		server.m_8767_(ParticleTypes.f_123798_, point.f_82479_, point.f_82480_ + 0.35, point.f_82481_, secret ? 28 : 16, radius * 0.24, 0.2, radius * 0.24, 0.12);
		server.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, secret ? SoundEvents.f_11668_ : SoundEvents.f_11913_, SoundSource.PLAYERS, secret ? 1.35F : 0.75F, secret ? 0.42F : 0.65F);
		if (damage <= 0.0)
			return;
		for (LivingEntity target : server.m_45976_(LivingEntity.class, new AABB(point, point).m_82400_(radius))) {
			if (!validInvisibleProvidenceSplashTarget(owner, primary, target, point, radius))
				continue;
			dealInvisibleProvidenceDamage(owner, target, damage);
			Vec3 push = target.m_20182_().m_82546_(point);
			if (push.m_82556_() > 0.0001) {
				// Skipped when an entity stands exactly on the point, since it has no direction to
				// be pushed in.
				target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(secret ? 0.42 : 0.28)).m_82520_(0.0, secret ? 0.24 : 0.16, 0.0));
				target.f_19864_ = true;
			}
		}
	}

	/**
	 * Rules out dead entities, the owner, the primary, aura helpers, sealed entities, spectator
	 * and creative players, and anything the owner owns. What remains is accepted when its
	 * position is within radius of the point, compared as squared distances.
	 */
	private static boolean validInvisibleProvidenceSplashTarget(Entity owner, LivingEntity primary, LivingEntity target, Vec3 point, double radius) {
		if (target == null || !target.m_6084_() || target == owner || target == primary)
			return false;
		if (TargetingHelper.isAuraHelperEntity(target) || TargetingHelper.isOlShamakSealed(target))
			return false;
		if (target instanceof Player player && (player.m_5833_() || player.m_7500_()))
			return false;
		if (owner != null && TargetingHelper.isOwnedBy(target, owner))
			return false;
		return target.m_20182_().m_82557_(point) <= radius * radius;
	}

	/**
	 * Resets both damage-cooldown timers so a hit landing right after an earlier one is not
	 * absorbed by it.
	 */
	public static void clearInvisibleProvidenceDamageImmunity(LivingEntity target) {
		if (target == null)
			return;
		target.f_19802_ = 0;
		target.f_20916_ = 0;
	}

	/**
	 * Damage cooldowns are cleared before and after the hit, so the next finisher or splash hit in
	 * the same tick lands too. The finally block removes the finisher flag even when damage
	 * throws. Without a caster, plain damage is used, capped at 1000.
	 */
	public static void dealInvisibleProvidenceDamage(Entity caster, LivingEntity target, double damage) {
		if (target == null || damage <= 0.0 || !target.m_6084_())
			return;
		clearInvisibleProvidenceDamageImmunity(target);
		target.getPersistentData().m_128379_(IP_FINISHER_DAMAGE_KEY, true);
		try {
			if (caster != null)
				ZenmeVioBridge.dealInnate(caster, target, damage);
			else
				target.m_6469_(target.m_269291_().m_269425_(), (float) Math.min(damage, 1000.0));
		} finally {
			target.getPersistentData().m_128473_(IP_FINISHER_DAMAGE_KEY);
			clearInvisibleProvidenceDamageImmunity(target);
		}
	}

	public static boolean isInvisibleProvidenceFinisherDamage(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(IP_FINISHER_DAMAGE_KEY);
	}

	/**
	 * Public form that always discards the hand.
	 */
	static void clearInvisibleProvidenceGrab(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		clearInvisibleProvidenceGrab(caster, vars, true);
	}

	/**
	 * The target's marks are removed only when this caster owns them. discardHand false keeps a
	 * finished hand alive for its throw animation or flight.
	 */
	private static void clearInvisibleProvidenceGrab(Entity caster, AuraMonsterModVariables.PlayerVariables vars, boolean discardHand) {
		if (vars == null)
			return;
		if (caster != null && caster.m_9236_() instanceof ServerLevel server) {
			Entity target = invisibleProvidenceTarget(server, vars);
			if (target != null && caster.m_20149_().equals(target.getPersistentData().m_128461_(IP_GRAB_OWNER_KEY))) {
				target.getPersistentData().m_128473_(IP_GRAB_KEY);
				target.getPersistentData().m_128473_(IP_GRAB_OWNER_KEY);
			}
			if (discardHand)
				discardInvisibleProvidenceHand(caster, server);
		}
		vars.invisibleProvidenceTargetUUID = "";
		vars.invisibleProvidenceGrabTicks = 0;
		vars.invisibleProvidenceGrabDistance = 0.0;
		if (caster != null)
			caster.getPersistentData().m_128473_(IP_DAMAGE_ENABLED_KEY);
		if (caster != null)
			caster.getPersistentData().m_128473_(IP_SUPPORT_MODE_KEY);
	}

	/**
	 * Output is divided by 10 and clamped to [1, 10], then the multiplier is 1 + output × scale,
	 * floored at 0. Example with output 50 and scale 0.1: 5, giving 1.5.
	 */
	private static double invisibleProvidenceThrowOutputMultiplier(Entity caster) {
		double output = Mth.m_14008_(ZenmeVioBridge.readOutput(caster) / 10.0, 1.0, 10.0);
		return Math.max(0.0, 1.0 + output * AuraBalance.get("ip.throw_output_scale"));
	}

	/**
	 * Refuses while an earlier finisher lock is still running. The lock length is clamped to 1–40
	 * ticks, and the runtime lock runs 6 ticks longer so a new cast cannot start while the
	 * finisher plays out.
	 */
	private static boolean beginInvisibleProvidenceFinisher(Entity caster) {
		if (caster == null || !(caster.m_9236_() instanceof ServerLevel server))
			return false;
		long now = server.m_46467_();
		if (caster.getPersistentData().m_128454_(IP_FINISHER_LOCK_UNTIL_KEY) > now)
			return false;
		int lockTicks = Mth.m_14045_(AuraBalance.getInt("ip.finisher_lock_ticks"), 1, 40);
		caster.getPersistentData().m_128356_(IP_FINISHER_LOCK_UNTIL_KEY, now + lockTicks);
		caster.getPersistentData().m_128356_(IP_RUNTIME_LOCK_UNTIL_KEY, now + lockTicks + 6L);
		return true;
	}

	private static void lockInvisibleProvidenceRuntime(Entity caster) {
		if (caster == null || !(caster.m_9236_() instanceof ServerLevel server))
			return;
		int lockTicks = Mth.m_14045_(AuraBalance.getInt("ip.finisher_lock_ticks"), 1, 40);
		caster.getPersistentData().m_128356_(IP_RUNTIME_LOCK_UNTIL_KEY, server.m_46467_() + lockTicks + 6L);
	}

	/**
	 * The horizontal part is capped at max_horizontal and the vertical part clamped to
	 * [-max_horizontal, max_upward]. Example with max 2.0: a launch of (3, 1, 0) becomes (2,
	 * min(1, max_upward), 0).
	 */
	private static Vec3 clampInvisibleProvidenceLaunch(Vec3 launch) {
		double maxHorizontal = Math.max(0.1, AuraBalance.get("ip.punch_max_horizontal"));
		double maxUpward = Math.max(0.0, AuraBalance.get("ip.punch_max_upward"));
		Vec3 horizontal = new Vec3(launch.f_82479_, 0.0, launch.f_82481_);
		if (horizontal.m_82553_() > maxHorizontal)
			horizontal = horizontal.m_82541_().m_82490_(maxHorizontal);
		return new Vec3(horizontal.f_82479_, Mth.m_14008_(launch.f_82480_, -maxHorizontal, maxUpward), horizontal.f_82481_);
	}

	/**
	 * Reuses the grabbing hand for the throw pose: it moves 0.5 behind the target's centre along
	 * the throw direction, its block data is cleared, and 16-tick animation and keep-alive values
	 * are set. The tiny direction passed to the move only orients the hand, and its velocity is
	 * then set to zero.
	 */
	private static void playInvisibleProvidenceThrowAnimation(Entity caster, LivingEntity target, Vec3 look) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || target == null)
			return;
		InvisibleProvidenceHandEntity hand = getInvisibleProvidenceHand(caster, server);
		if (hand == null)
			return;
		Vec3 direction = look == null || look.m_82556_() < 0.0001 ? caster.m_20154_() : look.m_82541_();
		if (direction.m_82556_() < 0.0001)
			direction = new Vec3(0.0, 0.0, 1.0);
		Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
		Vec3 handPoint = targetCenter.m_82546_(direction.m_82490_(0.50));
		hand.setOwnerUUID(caster.m_20149_());
		hand.setGrabbingVisual(false);
		hand.setCarriedBlockStateId(0);
		hand.getPersistentData().m_128473_("AuraIPBlockMode");
		hand.getPersistentData().m_128473_("AuraIPBlockDamage");
		hand.getPersistentData().m_128473_("AuraIPBlockLife");
		hand.getPersistentData().m_128405_("AuraIPThrowAnimationTicks", 16);
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 16);
		moveInvisibleProvidenceHand(hand, handPoint, direction.m_82490_(0.001));
		hand.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Clears any earlier grab first, discarding the old hand, so only one hand per caster is ever
	 * tracked. The hand starts 0.9 ahead of the caster's body point and 0.08 lower.
	 */
	private static void launchInvisibleProvidenceHand(Entity caster, AuraMonsterModVariables.PlayerVariables vars, double damage, boolean damageEnabled, boolean supportMode) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || vars == null)
			return;
		clearInvisibleProvidenceGrab(caster, vars);
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 start = invisibleProvidenceEye(caster).m_82549_(look.m_82490_(0.9)).m_82492_(0.0, 0.08, 0.0);
		InvisibleProvidenceHandEntity hand = AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get().m_20615_(server);
		if (hand == null)
			return;
		hand.setOwnerUUID(caster.m_20149_());
		hand.setGrabbingVisual(false);
		hand.setCarriedBlockStateId(0);
		hand.getPersistentData().m_128359_("AuraOwnerUUID", caster.m_20149_());
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 8);
		hand.getPersistentData().m_128405_("AuraHandAge", 0);
		hand.getPersistentData().m_128347_("AuraHandDamage", damage);
		hand.getPersistentData().m_128379_(IP_DAMAGE_ENABLED_KEY, damageEnabled);
		hand.getPersistentData().m_128379_(IP_SUPPORT_MODE_KEY, supportMode);
		hand.getPersistentData().m_128473_("AuraIPBlockMode");
		hand.getPersistentData().m_128473_("AuraIPBlockDamage");
		hand.getPersistentData().m_128473_("AuraIPBlockLife");
		moveInvisibleProvidenceHand(hand, start, look.m_82490_(AuraBalance.get("ip.hand_speed")));
		server.m_7967_(hand);
		// Damage and support flags go on both hand and caster; grab ticks start at 1 so
		// hasInvisibleProvidenceRuntime already reports the flight.
		caster.getPersistentData().m_128359_(IP_HAND_UUID_KEY, hand.m_20149_());
		caster.getPersistentData().m_128379_(IP_DAMAGE_ENABLED_KEY, damageEnabled);
		caster.getPersistentData().m_128379_(IP_SUPPORT_MODE_KEY, supportMode);
		vars.invisibleProvidenceTargetUUID = "";
		vars.invisibleProvidenceGrabTicks = 1;
		vars.invisibleProvidenceGrabDistance = 0.0;
		vars.syncPlayerVariables(caster);
	}

	/**
	 * Hand value first, then caster value; with neither present damage counts as enabled.
	 */
	private static boolean invisibleProvidenceDamageEnabled(Entity caster, InvisibleProvidenceHandEntity hand) {
		if (hand != null && hand.getPersistentData().m_128441_(IP_DAMAGE_ENABLED_KEY))
			return hand.getPersistentData().m_128471_(IP_DAMAGE_ENABLED_KEY);
		if (caster != null && caster.getPersistentData().m_128441_(IP_DAMAGE_ENABLED_KEY))
			return caster.getPersistentData().m_128471_(IP_DAMAGE_ENABLED_KEY);
		return true;
	}

	/**
	 * Hand value first, then caster value; with neither present support mode is off.
	 */
	private static boolean invisibleProvidenceSupportMode(Entity caster, InvisibleProvidenceHandEntity hand) {
		if (hand != null && hand.getPersistentData().m_128441_(IP_SUPPORT_MODE_KEY))
			return hand.getPersistentData().m_128471_(IP_SUPPORT_MODE_KEY);
		return caster != null && caster.getPersistentData().m_128471_(IP_SUPPORT_MODE_KEY);
	}

	/**
	 * Depends on the support-mode key, so callers read it before clearing the grab.
	 */
	private static int invisibleProvidenceCooldown(Entity caster) {
		return caster != null && caster.getPersistentData().m_128471_(IP_SUPPORT_MODE_KEY) ? AuraBalance.getInt("ip.support_cooldown") : AuraBalance.getInt("ip.cooldown");
	}

	private static String invisibleProvidenceCooldownKey() {
		return "ip";
	}

	/**
	 * The hold distance is taken once here and kept for the whole grab, so the target is held at
	 * the range it was caught at. Support mode cleanses first, and then target and hand are placed
	 * straight away so the grab shows on its first tick.
	 */
	private static void beginInvisibleProvidenceGrab(Entity caster, LivingEntity target, AuraMonsterModVariables.PlayerVariables vars) {
		if (target == null || vars == null)
			return;
		vars.invisibleProvidenceTargetUUID = target.m_20149_();
		vars.invisibleProvidenceGrabTicks = 1;
		vars.invisibleProvidenceGrabDistance = invisibleProvidenceInitialDistance(caster, target);
		target.getPersistentData().m_128379_(IP_GRAB_KEY, true);
		target.getPersistentData().m_128359_(IP_GRAB_OWNER_KEY, caster.m_20149_());
		if (invisibleProvidenceSupportMode(caster, null))
			cleanseInvisibleProvidenceSupport(caster, target);
		AuraPlayerAnimations.playTimed(caster, "ip_grab", true, 24);
		Vec3 hold = invisibleProvidenceHoldPoint(caster, vars);
		moveGrabbedTarget(target, hold);
		updateInvisibleProvidenceHand(caster, target, hold);
		if (caster.m_9236_() instanceof ServerLevel server) {
			AuraMonsterVfx.invisibleProvidenceGrip(caster, target, hold, 1);
			AuraPhotonHooks.invisibleProvidenceGrabStart(caster, target, hold);
			server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 0.85F, 0.45F);
		}
		vars.syncPlayerVariables(caster);
	}

	/**
	 * Scans the step's box grown by 0.78, then requires each candidate's box, grown by 0.42, to
	 * contain the step's end or be crossed by the step. Of those it returns the one whose centre
	 * is nearest the start. Spectators are skipped; creative players are not.
	 */
	private static LivingEntity findInvisibleProvidenceTouch(ServerLevel server, Entity caster, Vec3 start, Vec3 end) {
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		AABB scan = new AABB(start, end).m_82400_(0.78);
		for (LivingEntity target : server.m_45976_(LivingEntity.class, scan)) {
			if (target == caster || !target.m_6084_() || TargetingHelper.isAuraHelperEntity(target) || TargetingHelper.isOlShamakSealed(target))
				continue;
			if (target instanceof Player player && player.m_5833_())
				continue;
			AABB box = target.m_20191_().m_82400_(0.42);
			if (!box.m_82390_(end) && box.m_82371_(start, end).isEmpty())
				continue;
			Vec3 mid = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
			double dist = mid.m_82557_(start);
			if (dist < bestDist) {
				best = target;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * Returns null for an empty or malformed stored UUID, or when no loaded entity has it.
	 */
	private static Entity invisibleProvidenceTarget(ServerLevel server, AuraMonsterModVariables.PlayerVariables vars) {
		if (vars.invisibleProvidenceTargetUUID == null || vars.invisibleProvidenceTargetUUID.isEmpty())
			return null;
		try {
			return server.m_8791_(UUID.fromString(vars.invisibleProvidenceTargetUUID));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Places the hand 0.42 before the target's centre on the line from the caster's body point,
	 * 0.15 lower, facing the target. If the hand is gone it spawns a replacement with the caster's
	 * current flags.
	 */
	private static void updateInvisibleProvidenceHand(Entity caster, LivingEntity target, Vec3 hold) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || target == null || hold == null)
			return;
		InvisibleProvidenceHandEntity hand = getInvisibleProvidenceHand(caster, server);
		Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
		Vec3 fromCaster = targetCenter.m_82546_(invisibleProvidenceEye(caster));
		if (fromCaster.m_82556_() < 0.0001)
			fromCaster = caster.m_20154_();
		Vec3 dir = fromCaster.m_82541_();
		Vec3 handPoint = targetCenter.m_82546_(dir.m_82490_(0.42));
		if (hand == null) {
			hand = AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get().m_20615_(server);
			if (hand == null)
				return;
			hand.setOwnerUUID(caster.m_20149_());
			hand.setGrabbingVisual(true);
			hand.getPersistentData().m_128359_("AuraOwnerUUID", caster.m_20149_());
			hand.getPersistentData().m_128379_(IP_DAMAGE_ENABLED_KEY, invisibleProvidenceDamageEnabled(caster, null));
			hand.getPersistentData().m_128379_(IP_SUPPORT_MODE_KEY, invisibleProvidenceSupportMode(caster, null));
			hand.m_7678_(handPoint.f_82479_, handPoint.f_82480_ - 0.15, handPoint.f_82481_, caster.m_146908_(), caster.m_146909_());
			server.m_7967_(hand);
			caster.getPersistentData().m_128359_(IP_HAND_UUID_KEY, hand.m_20149_());
		}
		hand.setOwnerUUID(caster.m_20149_());
		hand.setGrabbingVisual(true);
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 8);
		// atan2(z, x) in degrees minus 90 turns the direction into a yaw; for direction (0, 0, 1)
		// that is 90 − 90 = 0.
		float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90.0F;
		float pitch = (float) (-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.29577951308232));
		hand.m_7678_(handPoint.f_82479_, handPoint.f_82480_ - 0.15, handPoint.f_82481_, yaw, pitch);
		hand.m_5618_(yaw);
		hand.m_5616_(yaw);
		hand.m_146926_(pitch);
		hand.m_20256_(Vec3.f_82478_);
		hand.f_19864_ = true;
	}

	/**
	 * Velocity is set to the raw direction vector, not the normalized one, so callers pass a tiny
	 * vector to orient the hand without moving it. A near-zero direction faces +z.
	 */
	private static void moveInvisibleProvidenceHand(InvisibleProvidenceHandEntity hand, Vec3 position, Vec3 direction) {
		if (hand == null || position == null || direction == null)
			return;
		Vec3 dir = direction.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();
		float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90.0F;
		float pitch = (float) (-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.29577951308232));
		hand.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yaw, pitch);
		hand.m_5618_(yaw);
		hand.m_5616_(yaw);
		hand.m_146926_(pitch);
		hand.m_20256_(direction);
		hand.f_19864_ = true;
	}

	/**
	 * A hand UUID that is malformed, unresolved or belongs to a dead entity is removed from the
	 * caster, so later checks skip the lookup.
	 */
	private static InvisibleProvidenceHandEntity getInvisibleProvidenceHand(Entity caster, ServerLevel server) {
		if (caster == null || server == null)
			return null;
		String uuid = caster.getPersistentData().m_128461_(IP_HAND_UUID_KEY);
		if (uuid == null || uuid.isEmpty())
			return null;
		try {
			Entity found = server.m_8791_(UUID.fromString(uuid));
			if (found instanceof InvisibleProvidenceHandEntity hand && hand.m_6084_())
				return hand;
			caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
			return null;
		} catch (IllegalArgumentException ignored) {
			caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
			return null;
		}
	}

	/**
	 * The caster's hand key is removed even when no hand was found.
	 */
	private static void discardInvisibleProvidenceHand(Entity caster, ServerLevel server) {
		InvisibleProvidenceHandEntity hand = getInvisibleProvidenceHand(caster, server);
		if (hand != null)
			hand.m_146870_();
		caster.getPersistentData().m_128473_(IP_HAND_UUID_KEY);
	}

	/**
	 * Clamped between 2.5 and ip.range. Example with range 12: 15 becomes 12 and 1.2 becomes 2.5;
	 * a range below 2.5 still gives 2.5.
	 */
	private static double invisibleProvidenceInitialDistance(Entity caster, LivingEntity target) {
		Vec3 eye = invisibleProvidenceEye(caster);
		Vec3 targetMid = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
		return Math.max(2.5, Math.min(AuraBalance.get("ip.range"), eye.m_82554_(targetMid)));
	}

	/**
	 * A zero distance, as block grabs store, falls back to 8 blocks.
	 */
	private static Vec3 invisibleProvidenceHoldPoint(Entity caster, AuraMonsterModVariables.PlayerVariables vars) {
		Vec3 look = caster.m_20154_().m_82541_();
		double distance = vars.invisibleProvidenceGrabDistance > 0.0 ? vars.invisibleProvidenceGrabDistance : 8.0;
		return invisibleProvidenceEye(caster).m_82549_(look.m_82490_(distance));
	}

	/**
	 * 1.35 blocks ahead of the body point and 0.10 lower.
	 */
	private static Vec3 invisibleProvidenceBlockHoldPoint(Entity caster) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		return invisibleProvidenceEye(caster).m_82549_(look.m_82490_(1.35)).m_82492_(0.0, 0.10, 0.0);
	}

	/**
	 * 52% of the entity's height above its feet, used in place of the real eye height by all IP
	 * geometry.
	 */
	private static Vec3 invisibleProvidenceEye(Entity caster) {
		return caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.52, 0.0);
	}

	/**
	 * Moves 16% of the remaining gap each tick, capped at 0.34, or 0.72 when farther than 4.
	 * Example: a gap of 10 gives 1.6, capped to 0.72; a gap of 2 gives 0.32. Within 0.04 the
	 * target just stops.
	 */
	private static void moveGrabbedTarget(Entity target, Vec3 hold) {
		Vec3 desired = hold.m_82492_(0.0, target.m_20206_() * 0.5, 0.0);
		Vec3 current = target.m_20182_();
		Vec3 delta = desired.m_82546_(current);
		double distance = delta.m_82553_();
		if (distance <= 0.04) {
			target.m_20256_(Vec3.f_82478_);
			return;
		}
		double maxStep = distance > 4.0 ? 0.72 : 0.34;
		Vec3 step = delta.m_82490_(0.16);
		if (step.m_82556_() > maxStep * maxStep)
			step = step.m_82541_().m_82490_(maxStep);
		Vec3 next = safeGrabbedPosition(target, current.m_82549_(step));
		target.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
		if (target instanceof ServerPlayer player)
			player.f_8906_.m_9774_(next.f_82479_, next.f_82480_, next.f_82481_, target.m_146908_(), target.m_146909_());
		// Velocity is set to 30% of this tick's displacement so movement between updates stays
		// smooth instead of snapping.
		target.m_20256_(next.m_82546_(current).m_82490_(0.3));
	}

	// Raises the desired position in small steps until the target's box is free of collisions.
	private static Vec3 safeGrabbedPosition(Entity target, Vec3 desired) {
		if (target == null || desired == null || !(target.m_9236_() instanceof ServerLevel server))
			return desired;
		Vec3 current = target.m_20182_();
		for (int i = 0; i <= 8; i++) {
			Vec3 candidate = desired.m_82520_(0.0, i * 0.25, 0.0);
			AABB box = target.m_20191_().m_82383_(candidate.m_82546_(current)).m_82406_(0.02);
			if (server.m_45756_(target, box))
				return candidate;
		}
		return current;
	}

	/**
	 * Pays once, then spawns up to 12 hands spread over the windup, each at round(i × windup /
	 * count). Example with windup 10 and 4 hands: ticks 0, 3, 5 and 8. One impact fires after
	 * windup + impact delay.
	 */
	private static void castFlowInvisibleProvidence(Entity caster) {
		if (!(caster.m_9236_() instanceof ServerLevel server))
			return;
		double cost = AuraScaling.cost(caster, "ip.flow", AuraBalance.get("ip.flow_cost"));
		if (ZenmeVioBridge.readCE(caster) < cost) {
			AbilitySupport.actionbar(caster, "Need " + (int) Math.ceil(cost) + " CE.");
			return;
		}
		ZenmeVioBridge.drainCE(caster, cost);
		java.util.UUID casterId = caster.m_20148_();
		int count = Mth.m_14045_(AuraBalance.getInt("ip.flow_hand_count"), 1, 12);
		int windup = Math.max(1, AuraBalance.getInt("ip.flow_windup_ticks"));
		for (int i = 0; i < count; i++) {
			int index = i;
			int delay = Math.max(0, Math.round(i * ((float) windup / Math.max(1, count))));
			AuraMonsterMod.queueServerWork(delay, () -> spawnFlowInvisibleProvidenceHand(server, casterId, index, count));
		}
		// The impact uses the caster's current aim and position, not those at cast time. Hits are
		// not capped at 1 health, unlike the grab finishers.
		AuraMonsterMod.queueServerWork(windup + Math.max(1, AuraBalance.getInt("ip.flow_impact_delay_ticks")), () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			Vec3 convergence = flowInvisibleProvidencePoint(currentCaster);
			List<LivingEntity> targets = flowInvisibleProvidenceTargets(server, currentCaster, convergence);
			if (targets.isEmpty())
				return;
			double damage = AuraScaling.additiveDamage(currentCaster, "ip.flow", AuraBalance.get("ip.flow_damage"));
			for (LivingEntity target : targets) {
				Vec3 away = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(currentCaster.m_20182_().m_82520_(0.0, currentCaster.m_20206_() * 0.45, 0.0));
				if (away.m_82556_() < 0.0001)
					away = currentCaster.m_20154_();
				Vec3 launch = away.m_82541_().m_82490_(AuraBalance.get("ip.flow_push_strength")).m_82520_(0.0, AuraBalance.get("ip.flow_push_lift"), 0.0);
				if (damage > 0.0)
					ZenmeVioBridge.dealInnate(currentCaster, target, damage);
				ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 4 0 true");
				ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_light 1 0 true");
				applyInvisibleProvidenceLaunch(target, launch);
				AuraPhotonHooks.invisibleProvidenceFinish(currentCaster, target, false);
				server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.25F, 0.44F);
			}
		});
		// Flow IP sets the slot cooldown directly rather than the per-move IP cooldown key.
		ZenmeVioBridge.setCooldown(caster, 2, AuraBalance.getInt("ip.cooldown"));
		AuraMonsterModSounds.play(caster, "entity.guardian.attack", SoundSource.PLAYERS, 0.55F, 0.42F);
	}

	/**
	 * Spawns one decorative hand on a ring around the look axis at angle 2π·index/count plus up to
	 * 0.45 rad of random jitter. It then queues one steering task per tick of its life, which is
	 * at least bend + 2 ticks.
	 */
	private static void spawnFlowInvisibleProvidenceHand(ServerLevel server, java.util.UUID casterId, int index, int count) {
		Entity caster = server.m_8791_(casterId);
		if (caster == null || !caster.m_6084_())
			return;
		InvisibleProvidenceHandEntity hand = AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get().m_20615_(server);
		if (hand == null)
			return;
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
		if (side.m_82556_() < 0.0001)
			side = new Vec3(1.0, 0.0, 0.0);
		side = side.m_82541_();
		double angle = Math.PI * 2.0 * index / Math.max(1, count) + server.f_46441_.m_188500_() * 0.45;
		double sideOffset = Math.cos(angle) * AuraBalance.get("ip.flow_hand_spread");
		double upOffset = Math.sin(angle) * AuraBalance.get("ip.flow_hand_vertical_spread") + 0.12 + server.f_46441_.m_188500_() * 0.42;
		Vec3 start = invisibleProvidenceEye(caster)
			.m_82549_(look.m_82490_(0.45))
			.m_82549_(side.m_82490_(sideOffset * 0.65))
			.m_82520_(0.0, -0.28 + upOffset * 0.55, 0.0);
		Vec3 drift = look.m_82490_(0.08 + server.f_46441_.m_188500_() * 0.06)
			.m_82549_(side.m_82490_(sideOffset * 0.04))
			.m_82520_(0.0, upOffset * 0.015, 0.0);
		hand.setOwnerUUID(caster.m_20149_());
		hand.setGrabbingVisual(false);
		hand.setCarriedBlockStateId(0);
		hand.getPersistentData().m_128359_("AuraOwnerUUID", caster.m_20149_());
		hand.getPersistentData().m_128405_("AuraFlowHandCount", count);
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", AuraBalance.getInt("ip.flow_hand_lifetime_ticks"));
		hand.getPersistentData().m_128405_("AuraHandAge", 0);
		hand.getPersistentData().m_128379_(IP_DAMAGE_ENABLED_KEY, true);
		hand.getPersistentData().m_128379_(IP_SUPPORT_MODE_KEY, false);
		moveInvisibleProvidenceHand(hand, start, drift);
		server.m_7967_(hand);
		java.util.UUID handId = hand.m_20148_();
		int bend = Math.max(1, AuraBalance.getInt("ip.flow_bend_ticks"));
		int life = Math.max(bend + 2, AuraBalance.getInt("ip.flow_hand_lifetime_ticks"));
		for (int tick = 1; tick <= life; tick++) {
			int step = tick;
			AuraMonsterMod.queueServerWork(step, () -> tickFlowInvisibleProvidenceHand(server, casterId, handId, index, step, bend));
		}
	}

	/**
	 * Runs one steering tick; a missing caster or hand stops the task. The keep-alive is set to 4
	 * each time, so the hand outlives the queued steps by only a few ticks.
	 */
	private static void tickFlowInvisibleProvidenceHand(ServerLevel server, java.util.UUID casterId, java.util.UUID handId, int index, int step, int bend) {
		Entity currentCaster = server.m_8791_(casterId);
		Entity found = server.m_8791_(handId);
		if (currentCaster == null || !currentCaster.m_6084_() || !(found instanceof InvisibleProvidenceHandEntity hand) || !hand.m_6084_())
			return;
		hand.getPersistentData().m_128405_("AuraHandKeepAlive", 4);
		Vec3 current = hand.m_20182_();
		Vec3 look = currentCaster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
		if (side.m_82556_() < 0.0001)
			side = new Vec3(1.0, 0.0, 0.0);
		side = side.m_82541_();
		Vec3 base = invisibleProvidenceEye(currentCaster);
		Vec3 motion;
		// Before the bend the hands orbit outward; afterwards they converge on the flow point.
		if (step < bend) {
			// t goes from 0 to 1 before the bend. Spread shrinks to 52% and vertical spread to
			// 70%, the hands move out along the look, and speed rises from 0.10 to 0.32.
			double t = (double) step / Math.max(1, bend);
			int count = Mth.m_14045_(hand.getPersistentData().m_128451_("AuraFlowHandCount"), 1, 12);
			double angle = Math.PI * 2.0 * index / count + step * 0.08;
			double spread = AuraBalance.get("ip.flow_hand_spread") * (1.0 - t * 0.48);
			double vertical = AuraBalance.get("ip.flow_hand_vertical_spread") * (1.0 - t * 0.30);
			Vec3 desired = base
				.m_82549_(look.m_82490_(0.75 + t * (AuraBalance.get("ip.flow_converge_distance") * 0.45)))
				.m_82549_(side.m_82490_(Math.cos(angle) * spread))
				.m_82520_(0.0, -0.22 + Math.sin(angle) * vertical + t * 0.18, 0.0);
			Vec3 to = desired.m_82546_(current);
			double speed = 0.10 + t * 0.22;
			motion = to.m_82553_() > speed ? to.m_82541_().m_82490_(speed) : to;
		} else {
			// After the bend the hands aim at the convergence point. Small per-index offsets of
			// (index%3−1)×0.22 sideways and (index%4−1.5)×0.12 vertically fade to zero as late
			// approaches 1.
			double late = Math.min(1.0, (double) (step - bend) / Math.max(1, AuraBalance.getInt("ip.flow_hand_lifetime_ticks") - bend));
			Vec3 target = flowInvisibleProvidencePoint(currentCaster)
				.m_82549_(side.m_82490_((index % 3 - 1) * 0.22 * (1.0 - late)))
				.m_82520_(0.0, (index % 4 - 1.5) * 0.12 * (1.0 - late), 0.0);
			Vec3 to = target.m_82546_(current);
			double speed = Math.max(0.10, AuraBalance.get("ip.flow_hand_speed"));
			motion = to.m_82553_() > speed ? to.m_82541_().m_82490_(speed) : to;
		}
		moveInvisibleProvidenceHand(hand, current.m_82549_(motion), motion.m_82556_() < 0.0001 ? look : motion);
	}

	/**
	 * Convergence point: flow_converge_distance along the look from the body point, 0.18 lower.
	 */
	private static Vec3 flowInvisibleProvidencePoint(Entity caster) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		return invisibleProvidenceEye(caster).m_82549_(look.m_82490_(AuraBalance.get("ip.flow_converge_distance"))).m_82520_(0.0, -0.18, 0.0);
	}

	/**
	 * Collects the Flow IP hits, where any one of four tests admits a target. It may be near the
	 * convergence point, on the path capsule, in front within close range along the look ray, or
	 * in the point-blank box around the caster. Example with radius 2.5: path radius 1.875, close
	 * range 3.6, and the point-blank box grown 2.4 sideways and swept 1.5 forward.
	 */
	private static List<LivingEntity> flowInvisibleProvidenceTargets(ServerLevel server, Entity caster, Vec3 convergence) {
		List<LivingEntity> hits = new ArrayList<>();
		if (server == null || caster == null || convergence == null)
			return hits;
		double radius = Math.max(0.15, AuraBalance.get("ip.flow_hit_radius"));
		double pathRadius = Mth.m_14008_(radius * 0.75, 1.2, 3.0);
		Vec3 eye = invisibleProvidenceEye(caster);
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 start = eye.m_82549_(look.m_82490_(0.05));
		Vec3 end = convergence.m_82549_(look.m_82490_(Math.min(3.2, radius * 0.75)));
		AABB pointBlankBox = caster.m_20191_().m_82377_(Math.max(2.4, radius * 0.72), 1.35, Math.max(2.4, radius * 0.72)).m_82369_(look.m_82490_(Math.max(1.5, radius * 0.45)));
		// The scan box covers both the path box and the point-blank box, so targets beside the
		// caster are found as well.
		AABB scan = new AABB(start, end).m_82400_(Math.max(radius, pathRadius) + 1.0).m_82367_(pointBlankBox);
		for (LivingEntity target : server.m_45976_(LivingEntity.class, scan)) {
			if (target == caster || !target.m_6084_() || TargetingHelper.isAuraHelperEntity(target) || TargetingHelper.isOlShamakSealed(target))
				continue;
			if (target instanceof Player player && (player.m_5833_() || player.m_7500_()))
				continue;
			Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
			Vec3 fromEye = center.m_82546_(eye);
			double forward = fromEye.m_82526_(look);
			boolean closeToConvergence = center.m_82557_(convergence) <= radius * radius;
			boolean intersectsPath = target.m_20191_().m_82400_(pathRadius).m_82371_(start, end).isPresent();
			boolean pointBlank = pointBlankBox.m_82381_(target.m_20191_()) && forward > -1.2;
			double closeRange = Math.max(3.6, radius);
			boolean inFrontClose = forward > -0.35 && forward < closeRange && center.m_82557_(eye) <= closeRange * closeRange && target.m_20191_().m_82400_(Math.max(0.75, pathRadius)).m_82371_(eye, eye.m_82549_(look.m_82490_(closeRange))).isPresent();
			if (!closeToConvergence && !intersectsPath && !inFrontClose && !pointBlank)
				continue;
			hits.add(target);
		}
		return hits;
	}

	/**
	 * Cleansing is on when the enable value is at least 0.5. It removes between min and max
	 * effects, chosen at random among the target's effects that are not beneficial, and counts
	 * only removals that succeed. The chime plays only when something was removed.
	 */
	private static void cleanseInvisibleProvidenceSupport(Entity caster, LivingEntity target) {
		if (caster == null || target == null || AuraBalance.get("ip.support_cleanse_enabled") < 0.5)
			return;
		int min = Math.max(0, AuraBalance.getInt("ip.support_cleanse_min"));
		int max = Math.max(min, AuraBalance.getInt("ip.support_cleanse_max"));
		if (max <= 0)
			return;
		int count = min + (max > min ? target.m_217043_().m_188503_(max - min + 1) : 0);
		List<MobEffect> negative = new ArrayList<>();
		for (MobEffectInstance effect : target.m_21220_()) {
			if (effect == null || effect.m_19544_() == null || effect.m_19544_().m_19486_())
				continue;
			negative.add(effect.m_19544_());
		}
		int removed = 0;
		while (removed < count && !negative.isEmpty()) {
			MobEffect effect = negative.remove(target.m_217043_().m_188503_(negative.size()));
			if (target.m_21195_(effect))
				removed++;
		}
		if (removed > 0)
			target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.65F);
	}

	/**
	 * A positive tick counter is the only sign of an active stream.
	 */
	private static boolean hasFlowMinyaRuntime(Entity caster) {
		return caster != null && caster.getPersistentData().m_128451_(FLOW_MINYA_TICKS_KEY) > 0;
	}

	/**
	 * The tick counter starts at 1, so the first shot is due on the first tick.
	 */
	private static void startFlowMinya(Entity caster) {
		caster.getPersistentData().m_128405_(FLOW_MINYA_TICKS_KEY, 1);
		caster.getPersistentData().m_128405_(FLOW_MINYA_NEXT_SHOT_KEY, 1 + FLOW_MINYA_GATE_LEAD_TICKS);
		caster.getPersistentData().m_128405_(FLOW_MINYA_SHOT_INDEX_KEY, 0);
		playBeatriceAnimation(caster, BeatriceEntity.ANIMATION_EL_MINYA, 34 + FLOW_MINYA_GATE_LEAD_TICKS);
		AuraPhotonHooks.elMinyaFlowStart(caster);
		caster.m_9236_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), AuraMonsterModSounds.ELMINYA.get(), SoundSource.PLAYERS, 0.8F, 1.22F);
	}

	/**
	 * Stops without cooldown off the server. It stops with cooldown when Beatrice is gone, the
	 * duration is reached or CE runs out. A crystal fires whenever the tick reaches the next-shot
	 * tick. Example with interval 4: shots on ticks 1, 5, 9 and so on, each paid separately.
	 */
	private static boolean tickFlowMinya(Entity caster) {
		if (!(caster.m_9236_() instanceof ServerLevel server)) {
			stopFlowMinya(caster, false);
			return true;
		}
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(caster);
		if (!AbilitySupport.hasBeatrice(caster, vars)) {
			stopFlowMinya(caster, true);
			return true;
		}
		int ticks = caster.getPersistentData().m_128451_(FLOW_MINYA_TICKS_KEY);
		if (ticks <= 0)
			return false;
		if (ticks >= AuraBalance.getInt("flowminya.duration_ticks")) {
			stopFlowMinya(caster, true);
			return true;
		}
		caster.getPersistentData().m_128405_(FLOW_MINYA_TICKS_KEY, ticks + 1);
		int nextShot = caster.getPersistentData().m_128451_(FLOW_MINYA_NEXT_SHOT_KEY);
		if (ticks >= nextShot) {
			double cost = AuraScaling.cost(caster, "flowminya", AuraBalance.get("flowminya.cost_per_crystal"));
			if (ZenmeVioBridge.readCE(caster) < cost) {
				stopFlowMinya(caster, true);
				return true;
			}
			ZenmeVioBridge.drainCE(caster, cost);
			int index = caster.getPersistentData().m_128451_(FLOW_MINYA_SHOT_INDEX_KEY);
			caster.getPersistentData().m_128405_(FLOW_MINYA_SHOT_INDEX_KEY, index + 1);
			caster.getPersistentData().m_128405_(FLOW_MINYA_NEXT_SHOT_KEY, ticks + Math.max(1, AuraBalance.getInt("flowminya.interval_ticks")));
			scheduleFlowMinyaCrystal(server, caster, index);
		}
		return true;
	}

	/**
	 * Flow Minya ends on the El Minya cooldown key, so the two share one cooldown.
	 */
	private static void stopFlowMinya(Entity caster, boolean cooldown) {
		if (caster == null || !hasFlowMinyaRuntime(caster))
			return;
		caster.getPersistentData().m_128473_(FLOW_MINYA_TICKS_KEY);
		caster.getPersistentData().m_128473_(FLOW_MINYA_NEXT_SHOT_KEY);
		caster.getPersistentData().m_128473_(FLOW_MINYA_SHOT_INDEX_KEY);
		if (cooldown)
			AuraMoveCooldowns.set(caster, "elminya", 2, AuraBalance.getInt("elminya.cooldown"));
	}

	/**
	 * Aims the crystal first at the block hit along the caster's look, or at full range. It holds
	 * it at its gate for fireDelay ticks and then points it at the caster's aim at that moment.
	 * The final aim is skipped if the stream has stopped or the caster is gone.
	 */
	private static void scheduleFlowMinyaCrystal(ServerLevel server, Entity caster, int index) {
		java.util.UUID casterId = caster.m_20148_();
		double range = AuraBalance.get("flowminya.range");
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 end = eye.m_82549_(look.m_82490_(range));
		HitResult blockHit = server.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		Vec3 impact = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
		Vec3 origin = flowMinyaOrigin(caster, index);
		double damage = minyaDamage(caster, "flowminya", AuraBalance.get("flowminya.damage_base"));
		int fireDelay = Math.max(0, AuraBalance.getInt("flowminya.fire_delay_ticks"));
		MinyaStakeEntity visual = spawnElMinyaStakeVisual(caster, origin, impact, index, fireDelay);
		if (visual != null) {
			visual.getPersistentData().m_128347_("AuraStakeHitRadius", AuraBalance.get("flowminya.hit_radius"));
			visual.getPersistentData().m_128347_("AuraStakeDamage", damage);
			visual.getPersistentData().m_128405_("AuraStakeFreezeTicks", AuraBalance.getInt("flowminya.freeze_ticks"));
		}
		java.util.UUID visualId = visual == null ? null : visual.m_20148_();
		AuraPhotonHooks.elMinyaFlowGate(caster, origin, index);
		server.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.42F, 1.35F + (index % 5) * 0.08F);
		AuraMonsterMod.queueServerWork(fireDelay, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_() || !hasFlowMinyaRuntime(currentCaster))
				return;
			Vec3 finalImpact = aimedPoint(currentCaster, range);
			updateElMinyaStakeTarget(server, visualId, finalImpact);
			AuraPhotonHooks.elMinyaFlowFire(currentCaster, origin, finalImpact, index);
		});
	}

	/**
	 * Gates alternate sides at ±1.18, shifted by −0.24, 0 or +0.24 per pair, and rise by 0.18 per
	 * index mod 4. Example index 3: side −1.18, height −0.5 + 0.54 = 0.04. The side vector points
	 * the opposite way from the one El Minya uses.
	 */
	private static Vec3 flowMinyaOrigin(Entity caster, int index) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 side = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
		if (side.m_82556_() < 0.0001)
			side = new Vec3(1.0, 0.0, 0.0);
		side = side.m_82541_();
		Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
		if (flat.m_82556_() < 0.0001)
			flat = new Vec3(0.0, 0.0, 1.0);
		flat = flat.m_82541_();
		double sideOffset = (index % 2 == 0 ? 1.18 : -1.18) + ((index / 2) % 3 - 1) * 0.24;
		double upOffset = -0.50 + (index % 4) * 0.18;
		// Pushed forward by the caster's width + 0.85, at least 1.15, so the gates sit in front of
		// the body.
		double forward = Math.max(1.15, caster.m_20205_() + 0.85);
		return caster.m_146892_().m_82549_(flat.m_82490_(forward)).m_82549_(side.m_82490_(sideOffset)).m_82520_(0.0, upOffset, 0.0);
	}

	/**
	 * Opens one gate per tick from gate_start. Each stake is held until the shared fire tick and
	 * follows the caster by its row and column offsets. Damage per stake is the total divided by
	 * the count, with the count floored at 1.
	 */
	private static void castElMinyaBarrage(Entity caster, double totalDamage, int stakeCount) {
		if (!(caster.m_9236_() instanceof ServerLevel server))
			return;
		java.util.UUID casterId = caster.m_20148_();
		server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.2F, 0.62F);
		server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), AuraMonsterModSounds.ELMINYA.get(), SoundSource.PLAYERS, 1.15F, 1.0F);
		Vec3 castCircle = elMinyaCastCircle(caster);
		BeatriceEntity beatrice = AbilitySupport.beatrice(caster, AuraMonsterModVariables.get(caster));
		AuraPhotonHooks.elMinyaStart(caster, beatrice, castCircle, stakeCount);
		playPhotonBlock(caster, "photon:minyaattack", castCircle, 1.15);
		int gateStart = AuraBalance.getInt("elminya.gate_start_ticks");
		int fireTick = elMinyaFireTick(stakeCount);
		double perStakeDamage = totalDamage / Math.max(1, stakeCount);
		// One gate opens per tick; all stakes fire together at fireTick.
		for (int i = 0; i < stakeCount; i++) {
			int index = i;
			int gateTick = gateStart + index;
			AuraMonsterMod.queueServerWork(gateTick, () -> {
				Entity currentCaster = server.m_8791_(casterId);
				if (currentCaster == null || !currentCaster.m_6084_())
					return;
				Vec3 origin = elMinyaStakeOrigin(currentCaster, index);
				// Each stake is first aimed at the entity under the caster's crosshair when there
				// is one, otherwise at the aimed block point.
				Vec3 impact = currentElMinyaImpact(currentCaster, AuraBalance.get("elminya.range"));
				if (impact == null)
					return;
				MinyaStakeEntity visual = spawnElMinyaStakeVisual(currentCaster, origin, impact, index, Math.max(1, fireTick - gateTick), true);
				if (visual != null) {
					attachElMinyaFollow(visual, currentCaster, index);
					visual.getPersistentData().m_128347_("AuraStakeDamage", perStakeDamage);
					visual.getPersistentData().m_128405_("AuraStakeFreezeTicks", AuraBalance.getInt("elminya.freeze_ticks"));
				}
				AuraPhotonHooks.elMinyaGate(currentCaster, origin, index);
				// A chime every 8th gate, rising in pitch with the index.
				if (index % 8 == 0)
					AuraMonsterModSounds.play(currentCaster.m_9236_(), origin.f_82479_, origin.f_82480_, origin.f_82481_, "block.amethyst_block.chime", SoundSource.PLAYERS, 0.85F, 0.62F + index * 0.018F);
			});
		}
		// The fire task only plays fire effects and sounds from the gate positions; the stakes
		// themselves leave on their own hold counters.
		AuraMonsterMod.queueServerWork(fireTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			Vec3 impact = aimedPoint(currentCaster, AuraBalance.get("elminya.range"));
			if (impact == null)
				return;
			for (int index = 0; index < stakeCount; index++) {
				Vec3 origin = elMinyaStakeOrigin(currentCaster, index);
				AuraPhotonHooks.elMinyaFire(currentCaster, origin, impact, index);
			}
			AuraMonsterModSounds.play(currentCaster, "entity.arrow.shoot", SoundSource.PLAYERS, 1.0F, 0.82F);
			currentCaster.m_9236_().m_6263_(null, currentCaster.m_20185_(), currentCaster.m_20186_(), currentCaster.m_20189_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 1.1F, 0.55F);
			currentCaster.m_9236_().m_6263_(null, currentCaster.m_20185_(), currentCaster.m_20186_(), currentCaster.m_20189_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.7F);
		});
	}

	/**
	 * gate_start + stakes (at least 1) + fire_start (floored at 0). Example 10 + 20 + 5 = 35: the
	 * last gate opens on tick 29 and all fire on tick 35.
	 */
	private static int elMinyaFireTick(int stakeCount) {
		int gateStart = AuraBalance.getInt("elminya.gate_start_ticks");
		return gateStart + Math.max(1, stakeCount) + Math.max(0, AuraBalance.getInt("elminya.fire_start_ticks"));
	}

	/**
	 * Interpolates from min to base stakes by output progress times the configured weight, both
	 * clamped to 30. Example with min 8, max 24, output 55 and weight 1: progress 0.5, giving 16
	 * stakes.
	 */
	private static int elMinyaStakeCount(Entity caster) {
		int min = Mth.m_14045_(AuraBalance.getInt("elminya.min_stakes"), 1, 30);
		int max = Mth.m_14045_(AuraBalance.getInt("elminya.base_stakes"), min, 30);
		double outputProgress = elMinyaOutputProgress(caster);
		double progress = Mth.m_14008_(outputProgress * Math.max(0.0, AuraBalance.get("elminya.stake_output_weight")), 0.0, 1.0);
		return Mth.m_14045_((int) Math.round(min + (max - min) * progress), min, max);
	}

	/**
	 * Output 10 maps to 0 and output 100 to 1, linear in between and clamped.
	 */
	private static double elMinyaOutputProgress(Entity caster) {
		double output = ZenmeVioBridge.readOutput(caster);
		return Mth.m_14008_((output - 10.0) / 90.0, 0.0, 1.0);
	}

	/**
	 * (base + boost × boostScale) × finalMultiplier, with a negative scale or multiplier treated
	 * as 0. Example with base 6, boost 4, scale 0.5 and multiplier 1.2: 9.6.
	 */
	private static double minyaDamage(Entity caster, String key, double base) {
		double boost = AuraScaling.splitDamageBoost(caster, AuraBalance.getOrDefault(key + ".innate_damage_scaling", 1.0), AuraBalance.get(key + ".output_damage_scaling"), AuraBalance.get(key + ".chant_damage_scaling"));
		double boostScale = Math.max(0.0, AuraBalance.get(key + ".damage_boost_scale"));
		double finalMultiplier = AuraBalance.get(key + ".final_damage_multiplier");
		return Math.max(0.0, (base + boost * boostScale) * Math.max(0.0, finalMultiplier));
	}

	/**
	 * Floors are scaled by the same final multiplier as Ul Minya's base damage.
	 */
	private static double ulMinyaMinimumDamage(String key) {
		return Math.max(0.0, AuraBalance.get(key) * Math.max(0.0, AuraBalance.get("ulminya.final_damage_multiplier")));
	}

	public static List<String> minyaDamageDebug(Entity caster) {
		return minyaDamageDebug(caster, caster);
	}

	/**
	 * Builds readable damage lines for El, Flow and Ul Minya against the given target, showing raw
	 * damage and an armor estimate. Passing the caster as target, as the one-argument form does,
	 * estimates against the caster's own armor.
	 */
	public static List<String> minyaDamageDebug(Entity caster, Entity target) {
		AuraScaling.captureCastDamageBoost(caster);
		int stakes = elMinyaStakeCount(caster);
		double elPerStake = minyaDamage(caster, "elminya", AuraBalance.get("elminya.damage_per_stake_base"));
		double flowCrystal = minyaDamage(caster, "flowminya", AuraBalance.get("flowminya.damage_base"));
		double ulBase = minyaDamage(caster, "ulminya", AuraBalance.get("ulminya.damage_base"));
		double ulPlayerMin = ulMinyaMinimumDamage("ulminya.player_min_damage");
		double ulMobMin = ulMinyaMinimumDamage("ulminya.mob_min_damage");
		double ulTargetTotal = target instanceof LivingEntity living ? ulMinyaDamageForTarget(ulBase, living, ulPlayerMin, ulMobMin) : Math.max(ulBase, ulMobMin);
		int ulPulses = ulMinyaPulseCount();
		double ulPerPulse = ulTargetTotal / Math.max(1, ulPulses);
		List<String> lines = new ArrayList<>();
		if (target instanceof LivingEntity livingTarget)
			lines.add("target armor: " + fmt(livingTarget.m_21230_()) + " | toughness: " + fmt(livingTarget.m_21133_(Attributes.f_22285_)) + " | hp: " + fmt(livingTarget.m_21223_()) + "/" + fmt(livingTarget.m_21233_()));
		lines.add("raw output: " + fmt(ZenmeVioBridge.readOutput(caster)) + " | innate mastery: " + fmt(ZenmeVioBridge.readDouble(caster, "InnateMastery")));
		lines.add("el minya stake progress: " + fmt(elMinyaOutputProgress(caster) * 100.0) + "%");
		lines.add("el minya stake damage: " + damageText(elPerStake, target));
		lines.add("el minya stakes: " + stakes + " | all-hit total: " + damageText(elPerStake * stakes, estimateRepeatedDamage(elPerStake, stakes, target)));
		lines.add("flow minya crystal damage: " + damageText(flowCrystal, target));
		lines.add("ul minya base total: " + fmt(ulBase) + " | player floor: " + fmt(ulPlayerMin) + " | mob floor: " + fmt(ulMobMin));
		lines.add("ul minya target total: " + damageText(ulTargetTotal, estimateRepeatedDamage(ulPerPulse, ulPulses, target)));
		lines.add("ul minya pulses: " + ulPulses + " | per pulse: " + damageText(ulPerPulse, target));
		return lines;
	}

	/**
	 * Must match the pulse loop in castUlMinyaJudgment. Example with bind 60, impact 230, end 260,
	 * beam 110 and interval 10: pulses run from 110 to 230, giving 120/10 + 1 = 13.
	 */
	private static int ulMinyaPulseCount() {
		int bindTicks = AuraBalance.getInt("ulminya.bind_ticks");
		int impactTick = AuraBalance.getInt("ulminya.impact_tick");
		int endTicks = AuraBalance.getInt("ulminya.end_ticks");
		int beamTick = ulMinyaBeamTick(bindTicks, impactTick, endTicks);
		int damageInterval = Math.max(1, AuraBalance.getInt("ulminya.damage_interval_ticks"));
		int firstPulse = Math.min(Math.max(beamTick, 1), Math.max(beamTick, impactTick - 2));
		int lastPulse = Math.max(firstPulse, impactTick);
		return Math.max(1, (lastPulse - firstPulse) / damageInterval + 1);
	}

	private static String damageText(double raw, Entity target) {
		return damageText(raw, estimateDamageTaken(raw, target));
	}

	/**
	 * Prints only the raw value when the estimate is within 0.005 of it.
	 */
	private static String damageText(double raw, double estimate) {
		if (Math.abs(raw - estimate) < 0.005)
			return fmt(raw);
		return fmt(raw) + " raw | " + fmt(estimate) + " armor-est";
	}

	private static double estimateRepeatedDamage(double raw, int count, Entity target) {
		return estimateDamageTaken(raw, target) * Math.max(0, count);
	}

	// Approximates vanilla armor, protection and resistance reduction.
	private static double estimateDamageTaken(double raw, Entity target) {
		if (!(target instanceof LivingEntity living) || raw <= 0.0)
			return Math.max(0.0, raw);
		double damage = raw;
		double armor = Math.max(0.0, living.m_21230_());
		double toughness = living.m_21133_(Attributes.f_22285_);
		double armorWindow = Math.max(1.0, 2.0 + toughness / 4.0);
		double armorReduction = Mth.m_14008_(armor - damage / armorWindow, armor * 0.20, 20.0);
		damage *= 1.0 - armorReduction / 25.0;
		int protection = EnchantmentHelper.m_44856_(living.m_6168_(), living.m_269291_().m_269425_());
		if (protection > 0)
			damage *= 1.0 - Mth.m_14045_(protection, 0, 20) / 25.0;
		MobEffectInstance resistance = living.m_21124_(MobEffects.f_19606_);
		if (resistance != null)
			damage *= Math.max(0.0, 1.0 - 0.20 * (resistance.m_19564_() + 1));
		return Math.max(0.0, damage);
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal separator on every server locale.
	 */
	private static String fmt(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/**
	 * Runs the whole Ul Minya scene as queued tasks around one fixed anchor. Targets inside at
	 * cast time become allowed, those still inside at bind are caught, and the caught ones are
	 * locked, pulsed for damage and released after the end. The one-element arrays are flags
	 * shared between the lambdas.
	 */
	private static void castUlMinyaJudgment(Entity caster, LivingEntity initialTarget, double damage, double playerMinDamage, double mobMinDamage) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || initialTarget == null)
			return;
		java.util.UUID casterId = caster.m_20148_();
		Vec3 anchor = initialTarget.m_20182_();
		Vec3 vfxAnchor = anchor.m_82520_(0.0, 0.01, 0.0);
		Map<java.util.UUID, Vec3> allowedTargets = new LinkedHashMap<>();
		Map<java.util.UUID, Vec3> caughtTargets = new LinkedHashMap<>();
		boolean[] catchResolved = {false};
		boolean[] abortedAfterBind = {false};
		int bindTicks = AuraBalance.getInt("ulminya.bind_ticks");
		int impactTick = AuraBalance.getInt("ulminya.impact_tick");
		int endTicks = AuraBalance.getInt("ulminya.end_ticks");
		int beamTick = ulMinyaBeamTick(bindTicks, impactTick, endTicks);
		int sceneTicks = endTicks + AuraBalance.getInt("ulminya.music_extra_ticks");
		// The fixed cue ticks (290, 52, 50, 80, 190, 110, 230) are clamped into the scene length,
		// so shortening the configured scene moves them earlier instead of past the end.
		int startFxEndTick = Mth.m_14045_(290, 1, Math.max(1, sceneTicks + 200));
		int damageInterval = Math.max(1, AuraBalance.getInt("ulminya.damage_interval_ticks"));
		double bindRadius = AuraBalance.get("ulminya.bind_radius");
		int musicDelayTicks = Mth.m_14045_(52, 0, Math.max(0, sceneTicks));
		int beakoAnimationTick = Mth.m_14045_(0, 0, Math.max(0, sceneTicks));
		int beakoCastTick = Mth.m_14045_(50, 0, Math.max(0, sceneTicks));
		int beakoCastCleanupTick = Mth.m_14045_(80, 0, Math.max(0, sceneTicks));
		int voiceTick = Mth.m_14045_(50, 0, Math.max(0, sceneTicks));
		int sphereStartTick = Mth.m_14045_(50, 0, Math.max(0, sceneTicks));
		int sphereCollapseTick = Mth.m_14045_(190, sphereStartTick, Math.max(sphereStartTick, sceneTicks));
		int beamShockwaveTick = Mth.m_14045_(110, 0, Math.max(0, sceneTicks));
		int impactShockwaveTick = Mth.m_14045_(230, 0, Math.max(0, sceneTicks));
		// Stages that depend on caught targets are pushed to at least bind + 1, since before bind
		// the catch is not yet decided.
		int firstCaughtStageTick = Math.max(0, bindTicks + 1);
		int musicStageTick = Math.max(musicDelayTicks, firstCaughtStageTick);
		int beakoCastStageTick = Math.max(beakoCastTick, firstCaughtStageTick);
		int beakoCastCleanupStageTick = Math.max(beakoCastCleanupTick, beakoCastStageTick + 1);
		int voiceStageTick = Math.max(voiceTick, firstCaughtStageTick);
		int sphereStartStageTick = Math.max(sphereStartTick, firstCaughtStageTick);
		int sphereCollapseStageTick = Math.max(sphereCollapseTick, firstCaughtStageTick);
		int beatriceHoldUntil = Math.max(sceneTicks, startFxEndTick) + 12;
		int beatriceHoldTicks = Math.max(1, beatriceHoldUntil - beakoAnimationTick);
		// lockUntil is computed once at cast time, so every per-tick lock and the final release
		// share the same deadline.
		long lockUntil = server.m_46467_() + endTicks + 2L;
		// The allowed set is taken at cast time; entities that step in later count as outsiders
		// and are pushed out.
		refreshUlMinyaCaughtTargets(server, caster, anchor, allowedTargets);
		// The caster is frozen on its own schedule for the first 20 ticks only, independent of the
		// targets.
		lockUlMinyaCaster(server, casterId);
		BeatriceEntity beatrice = AbilitySupport.beatrice(caster, AuraMonsterModVariables.get(caster));
		AuraPhotonHooks.ulMinyaStart(caster, vfxAnchor, Math.max(40, startFxEndTick + 5));
		server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 0.92F);
		AuraMonsterModSounds.play(initialTarget.m_9236_(), initialTarget.m_20185_(), initialTarget.m_20186_(), initialTarget.m_20189_(), "block.amethyst_block.chime", SoundSource.PLAYERS, 1.0F, 1.18F);
		AuraMonsterMod.queueServerWork(musicStageTick, () -> {
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraMonsterMusic.startUlMinya(server, java.util.UUID.randomUUID(), anchor.m_82520_(0.0, initialTarget.m_20206_() * 0.5, 0.0), Math.max(1, sceneTicks - musicStageTick));
		});
		// The opening animation runs before bind, so it checks the allowed set instead of the
		// caught one.
		AuraMonsterMod.queueServerWork(beakoAnimationTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaHasTargetsForStage(server, allowedTargets, caughtTargets, beakoAnimationTick, bindTicks))
				return;
			playBeatriceAnimation(currentCaster, BeatriceEntity.ANIMATION_UL_FIRST_PHASE, beatriceHoldTicks);
		});
		// At bind time the cast either locks in its targets or aborts.
		AuraMonsterMod.queueServerWork(bindTicks, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			refreshUlMinyaCaughtTargets(server, currentCaster, anchor, caughtTargets);
			caughtTargets.keySet().removeIf(id -> !allowedTargets.containsKey(id));
			if (ulMinyaLivingTargets(server, caughtTargets, anchor, bindRadius).isEmpty()) {
				catchResolved[0] = true;
				abortedAfterBind[0] = true;
				AuraPhotonHooks.ulMinyaEnd(currentCaster, vfxAnchor);
				AuraPhotonHooks.ulMinyaSphereEnd(currentCaster, vfxAnchor);
				playBeatriceAnimation(currentCaster, 0, 0);
				return;
			}
			catchResolved[0] = true;
			// The bound mark lasts from bind to the end plus 2 ticks.
			long currentLockUntil = server.m_46467_() + Math.max(1, endTicks - bindTicks) + 2L;
			for (LivingEntity target : ulMinyaLivingTargets(server, caughtTargets, anchor, bindRadius))
				TargetingHelper.markUlMinyaBound(target, anchor, bindRadius, currentLockUntil);
			// Timings are sent relative to bind, because the scene message only goes out at bind.
			sendUlMinyaScene(server, casterId, anchor, Math.max(1, sceneTicks - bindTicks), Math.max(0, beamTick - bindTicks), Math.max(1, impactTick - bindTicks), caughtTargets);
			server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_12326_, SoundSource.PLAYERS, 0.95F, 1.45F);
		});
		AuraMonsterMod.queueServerWork(beakoCastStageTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraPhotonHooks.ulMinyaBeakoCast(currentCaster, beatrice, Math.max(40, sceneTicks - beakoCastStageTick));
		});
		AuraMonsterMod.queueServerWork(beakoCastCleanupStageTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraPhotonHooks.ulMinyaBeakoCastEnd(currentCaster);
		});
		AuraMonsterMod.queueServerWork(voiceStageTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, AuraMonsterModSounds.ULMINYA.get(), SoundSource.PLAYERS, 1.15F, 1.0F);
		});
		AuraMonsterMod.queueServerWork(sphereStartStageTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraPhotonHooks.ulMinyaSphereStart(currentCaster, vfxAnchor, Math.max(40, sceneTicks - sphereStartStageTick));
		});
		// The collapse checks only the flags, not living targets, so the sphere still closes if
		// every caught target died earlier.
		AuraMonsterMod.queueServerWork(sphereCollapseStageTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_() || !catchResolved[0] || abortedAfterBind[0])
				return;
			AuraPhotonHooks.ulMinyaSphereEnd(currentCaster, vfxAnchor);
		});
		AuraMonsterMod.queueServerWork(beamTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraPhotonHooks.ulMinyaBeamStart(currentCaster, vfxAnchor, Math.max(40, sceneTicks - beamTick));
			playBeatriceAnimation(currentCaster, BeatriceEntity.ANIMATION_UL_SHOOT, Math.max(1, beatriceHoldUntil - beamTick));
		});
		AuraMonsterMod.queueServerWork(beamShockwaveTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraMonsterVfx.ulMinyaLaserShockwave(currentCaster, vfxAnchor);
		});
		AuraMonsterMod.queueServerWork(impactShockwaveTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster == null || !currentCaster.m_6084_())
				return;
			if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
				return;
			AuraMonsterVfx.ulMinyaLaserShockwave(currentCaster, vfxAnchor);
		});
		// Queues one task for each tick up to endTicks. Before bind only the boundary is enforced,
		// and after bind the tasks stop once no caught target is alive. On the bind tick each
		// target's current position becomes its lock point; later ticks pull it back there and
		// stun and slow it again.
		for (int delay = 0; delay <= endTicks; delay++) {
			int tick = delay;
			AuraMonsterMod.queueServerWork(delay, () -> {
				Entity currentCaster = server.m_8791_(casterId);
				if (currentCaster == null || !currentCaster.m_6084_())
					return;
				if (tick >= bindTicks && !ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
					return;
				enforceUlMinyaBoundary(server, currentCaster, anchor, bindRadius, allowedTargets, caughtTargets);
				// Covers a bind tick on which the bind task left the caught set empty, by filling
				// it again before filtering.
				if (tick == bindTicks && caughtTargets.isEmpty())
					refreshUlMinyaCaughtTargets(server, currentCaster, anchor, caughtTargets);
				if (tick == bindTicks)
					caughtTargets.keySet().removeIf(id -> !allowedTargets.containsKey(id));
				List<LivingEntity> livingTargets = ulMinyaLivingTargets(server, caughtTargets, anchor, bindRadius);
				if (livingTargets.isEmpty())
					return;
				for (LivingEntity target : livingTargets) {
					if (tick < bindTicks)
						continue;
					if (tick == bindTicks)
						caughtTargets.put(target.m_20148_(), target.m_20182_());
					Vec3 locked = caughtTargets.get(target.m_20148_());
					lockUlMinyaTarget(target, locked == null ? target.m_20182_() : locked, lockUntil);
					ZenmeVioBridge.run(target, "/effect give @s zenmevio:movement_stun 1 1 true");
					target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 6, false, false, true));
					ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 3 0 true");
				}
				// Sound pacing by phase: a chime every 10 ticks up to bind, a softer chime every
				// 14 until the beam, another sound every 8 until impact, and the impact burst
				// exactly on impactTick.
				if (tick <= bindTicks) {
					for (LivingEntity target : livingTargets)
						if (tick % 8 == 0)
							AuraPhotonHooks.ulMinyaBind(currentCaster, target, tick);
					if (tick % 10 == 0)
						server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.35F + tick * 0.01F);
				} else if (tick < beamTick) {
					if (tick % 14 == 0)
						server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.45F, 1.65F);
				} else if (tick < impactTick) {
					if (tick % 8 == 0)
						server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_11985_, SoundSource.PLAYERS, 0.55F, 1.65F);
				} else if (tick == impactTick) {
					shakeUlMinyaNearby(server, anchor, false);
					for (LivingEntity target : livingTargets) {
						AuraPhotonHooks.ulMinyaImpact(currentCaster, target);
						ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_light 1 0 true");
						ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 4 0 true");
						target.m_20256_(Vec3.f_82478_);
						target.f_19864_ = true;
					}
					playPhotonBlock(currentCaster, "photon:minyashatter", vfxAnchor.m_82520_(0.0, 1.0, 0.0), 1.55);
					server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.45F, 1.42F);
					server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.15F, 1.35F);
					server.m_6263_(null, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2F, 0.92F);
				}
			});
		}
		// The total damage is split evenly across the pulses between beam and impact.
		int firstPulse = Math.min(Math.max(beamTick, 1), Math.max(beamTick, impactTick - 2));
		int lastPulse = Math.max(firstPulse, impactTick);
		int pulses = Math.max(1, ((lastPulse - firstPulse) / damageInterval) + 1);
		for (int delay = firstPulse; delay <= lastPulse; delay += damageInterval) {
			AuraMonsterMod.queueServerWork(delay, () -> {
				Entity currentCaster = server.m_8791_(casterId);
				if (currentCaster == null || !currentCaster.m_6084_())
					return;
				if (!ulMinyaCaughtStageActive(server, caughtTargets, catchResolved, abortedAfterBind))
					return;
				for (LivingEntity target : ulMinyaLivingTargets(server, caughtTargets, anchor, bindRadius)) {
					// Damage cooldowns are cleared so pulses a few ticks apart each land in full.
					target.f_19802_ = 0;
					target.f_20916_ = 0;
					ZenmeVioBridge.dealInnate(currentCaster, target, ulMinyaDamageForTarget(damage, target, playerMinDamage, mobMinDamage) / pulses);
					target.f_19802_ = 0;
					ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_light 1 0 true");
					target.f_19864_ = true;
				}
				shakeUlMinyaNearby(server, anchor, false);
			});
		}
		// Release runs whether or not the caster is still present, so targets are always unlocked
		// and given the survivor effects.
		AuraMonsterMod.queueServerWork(endTicks + 2, () -> {
			for (LivingEntity target : ulMinyaLivingTargets(server, caughtTargets, anchor, bindRadius)) {
				applyUlMinyaSurvivorEffects(target);
				clearUlMinyaTargetLock(target, lockUntil);
			}
		});
		// The start visuals end on their own schedule at startFxEndTick (290 clamped into the
		// scene), without checking targets.
		AuraMonsterMod.queueServerWork(startFxEndTick, () -> {
			Entity currentCaster = server.m_8791_(casterId);
			if (currentCaster != null)
				AuraPhotonHooks.ulMinyaEnd(currentCaster, vfxAnchor);
		});
	}

	/**
	 * Clamps the configured beam tick between bind + 2 and the earlier of impact and end, never
	 * below bind + 2. Example with bind 60, impact 230 and a configured 40: 62.
	 */
	private static int ulMinyaBeamTick(int bindTicks, int impactTick, int endTicks) {
		int latest = Math.max(bindTicks + 2, Math.min(impactTick, endTicks));
		return Mth.m_14045_(AuraBalance.getInt("ulminya.beam_tick"), bindTicks + 2, latest);
	}

	/**
	 * True only after bind has resolved without an abort and while any caught target is alive
	 * anywhere; the area check is left to the caller.
	 */
	private static boolean ulMinyaCaughtStageActive(ServerLevel server, Map<java.util.UUID, Vec3> caughtTargets, boolean[] catchResolved, boolean[] abortedAfterBind) {
		if (server == null || caughtTargets == null || catchResolved == null || !catchResolved[0])
			return false;
		if (abortedAfterBind != null && abortedAfterBind[0])
			return false;
		return !ulMinyaLivingTargets(server, caughtTargets).isEmpty();
	}

	private static boolean ulMinyaHasTargetsForStage(ServerLevel server, Map<java.util.UUID, Vec3> allowedTargets, Map<java.util.UUID, Vec3> caughtTargets, int tick, int bindTicks) {
		return !ulMinyaLivingTargets(server, tick < bindTicks ? allowedTargets : caughtTargets).isEmpty();
	}

	private static void playBeatriceAnimation(Entity caster, int animation, int ticks) {
		BeatriceEntity beatrice = AbilitySupport.beatrice(caster, AuraMonsterModVariables.get(caster));
		if (beatrice != null)
			beatrice.playSpellAnimation(animation, ticks);
	}

	/**
	 * Empties the map first, so it holds only the current valid entities inside the area with
	 * their current positions.
	 */
	private static void refreshUlMinyaCaughtTargets(ServerLevel server, Entity caster, Vec3 center, Map<java.util.UUID, Vec3> targets) {
		targets.clear();
		double radius = AuraBalance.get("ulminya.bind_radius");
		if (radius <= 0.0)
			return;
		for (LivingEntity target : server.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), candidate -> validUlMinyaTarget(candidate, caster) && TargetingHelper.isInsideUlMinyaArea(candidate, center, radius)))
			targets.put(target.m_20148_(), target.m_20182_());
	}

	private static boolean validUlMinyaTarget(LivingEntity target, Entity caster) {
		return target != null && caster != null && target.m_6084_() && target != caster && !TargetingHelper.isAuraHelperEntity(target) && !TargetingHelper.isOwnedBy(target, caster) && !TargetingHelper.isOlShamakSealed(target) && !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
	}

	// Keeps caught targets inside the area and pushes everyone else out of it.
	private static void enforceUlMinyaBoundary(ServerLevel server, Entity caster, Vec3 center, double radius, Map<java.util.UUID, Vec3> allowedTargets, Map<java.util.UUID, Vec3> caughtTargets) {
		if (server == null || caster == null || center == null || radius <= 0.0)
			return;
		double scan = radius + 3.0;
		AABB box = new AABB(center, center).m_82377_(scan, 5.0, scan);
		for (LivingEntity target : server.m_6443_(LivingEntity.class, box, Ability2Procedure::validUlMinyaBoundaryEntity)) {
			java.util.UUID id = target.m_20148_();
			boolean allowed = allowedTargets.containsKey(id) || caughtTargets.containsKey(id);
			double distance = horizontalDistance(target.m_20182_(), center);
			double margin = Math.max(0.45, target.m_20205_() * 0.5 + 0.2);
			if (allowed) {
				// A player who gets this far from the area, for example by teleporting, is
				// released instead of being dragged back.
				if (target instanceof Player && distance > Math.max(UL_MINYA_PLAYER_RECAPTURE_LIMIT, radius + 3.0)) {
					allowedTargets.remove(id);
					caughtTargets.remove(id);
					TargetingHelper.clearUlMinyaBound(target);
					continue;
				}
				double limit = Math.max(0.25, radius - margin);
				if (distance > limit)
					moveToUlMinyaRadius(target, center, limit, false);
			} else if (distance < radius + margin) {
				moveToUlMinyaRadius(target, center, radius + margin + 0.30, true);
			}
		}
	}

	private static boolean validUlMinyaBoundaryEntity(LivingEntity target) {
		return target != null && target.m_6084_() && !TargetingHelper.isAuraHelperEntity(target) && !TargetingHelper.isOlShamakSealed(target) && !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
	}

	private static double horizontalDistance(Vec3 position, Vec3 center) {
		double dx = position.f_82479_ - center.f_82479_;
		double dz = position.f_82481_ - center.f_82481_;
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * Moves the target onto the circle of the given radius at its own height, then removes the
	 * velocity that points the wrong way. Going outward it removes inward motion and adds 0.08
	 * outward; going inward it removes outward motion.
	 */
	private static void moveToUlMinyaRadius(LivingEntity target, Vec3 center, double radius, boolean outward) {
		Vec3 offset = target.m_20182_().m_82546_(center);
		Vec3 direction = horizontalDirection(target, offset);
		double x = center.f_82479_ + direction.f_82479_ * radius;
		double z = center.f_82481_ + direction.f_82481_ * radius;
		if (target instanceof ServerPlayer player)
			player.f_8906_.m_9774_(x, target.m_20186_(), z, target.m_146908_(), target.m_146909_());
		else
			target.m_6021_(x, target.m_20186_(), z);
		Vec3 motion = target.m_20184_();
		double radial = motion.f_82479_ * direction.f_82479_ + motion.f_82481_ * direction.f_82481_;
		if (outward && radial < 0.0)
			motion = motion.m_82546_(direction.m_82490_(radial)).m_82549_(direction.m_82490_(0.08));
		if (!outward && radial > 0.0)
			motion = motion.m_82546_(direction.m_82490_(radial));
		target.m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
		target.f_19864_ = true;
	}

	/**
	 * Uses the horizontal offset, then the horizontal look, then +x when both are near zero.
	 */
	private static Vec3 horizontalDirection(LivingEntity target, Vec3 offset) {
		Vec3 flat = new Vec3(offset.f_82479_, 0.0, offset.f_82481_);
		if (flat.m_82556_() > 0.000001)
			return flat.m_82541_();
		Vec3 look = target.m_20154_();
		flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
		return flat.m_82556_() > 0.000001 ? flat.m_82541_() : new Vec3(1.0, 0.0, 0.0);
	}

	/**
	 * UUIDs that no longer resolve or belong to dead entities are skipped, not removed from the
	 * map.
	 */
	private static List<LivingEntity> ulMinyaLivingTargets(ServerLevel server, Map<java.util.UUID, Vec3> targets) {
		List<LivingEntity> livingTargets = new ArrayList<>();
		for (java.util.UUID id : targets.keySet()) {
			Entity found = server.m_8791_(id);
			if (found instanceof LivingEntity living && living.m_6084_())
				livingTargets.add(living);
		}
		return livingTargets;
	}

	private static List<LivingEntity> ulMinyaLivingTargets(ServerLevel server, Map<java.util.UUID, Vec3> targets, Vec3 center, double radius) {
		List<LivingEntity> livingTargets = new ArrayList<>();
		for (LivingEntity target : ulMinyaLivingTargets(server, targets)) {
			if (TargetingHelper.isInsideUlMinyaArea(target, center, radius))
				livingTargets.add(target);
		}
		return livingTargets;
	}

	/**
	 * Every player within the 48-block box gets the scene, flagged with whether they are caught
	 * and whether they are the caster.
	 */
	private static void sendUlMinyaScene(ServerLevel server, java.util.UUID casterId, Vec3 center, int ticks, int beamTick, int impactTick, Map<java.util.UUID, Vec3> caughtTargets) {
		for (ServerPlayer player : server.m_45976_(ServerPlayer.class, new AABB(center, center).m_82400_(48.0))) {
			java.util.UUID playerId = player.m_20148_();
			UlMinyaSceneMessage message = new UlMinyaSceneMessage(ticks, beamTick, impactTick, caughtTargets.containsKey(playerId), playerId.equals(casterId), center.f_82479_, center.f_82480_, center.f_82481_);
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
		}
	}

	/**
	 * The floor for players or for mobs replaces the base damage only when it is higher.
	 */
	private static double ulMinyaDamageForTarget(double damage, LivingEntity target, double playerMinDamage, double mobMinDamage) {
		return Math.max(damage, target instanceof Player ? playerMinDamage : mobMinDamage);
	}

	/**
	 * The config text is split on commas, semicolons and newlines, and each token is applied for
	 * the same duration.
	 */
	private static void applyUlMinyaSurvivorEffects(LivingEntity target) {
		int duration = Math.max(0, AuraBalance.getInt("ulminya.survivor_effect_ticks"));
		if (target == null || !target.m_6084_() || duration <= 0)
			return;
		String configured = AuraBalance.getText("ulminya.survivor_effects");
		if (configured == null || configured.isBlank())
			return;
		for (String token : configured.split("[,;\\n]+"))
			applyUlMinyaSurvivorEffect(target, duration, token);
	}

	// Parses an "effect_id=amplifier" token; the namespace defaults to minecraft.
	private static void applyUlMinyaSurvivorEffect(LivingEntity target, int duration, String token) {
		if (token == null)
			return;
		String value = token.trim();
		if (value.isEmpty())
			return;
		int amplifier = 0;
		int split = value.lastIndexOf('=');
		if (split > 0) {
			try {
				amplifier = Math.max(0, Integer.parseInt(value.substring(split + 1).trim()));
				value = value.substring(0, split).trim();
			} catch (NumberFormatException ignored) {
				return;
			}
		}
		ResourceLocation id = ResourceLocation.m_135820_(value.contains(":") ? value : "minecraft:" + value);
		if (id == null)
			return;
		net.minecraft.world.effect.MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
		if (effect != null)
			target.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false, true));
	}

	/**
	 * Queues 11 tasks, at ticks 0, 2, …, 20, each zeroing the caster's velocity and applying a
	 * 1-second stun at amplifier 2.
	 */
	private static void lockUlMinyaCaster(ServerLevel server, java.util.UUID casterId) {
		for (int delay = 0; delay <= 20; delay += 2) {
			AuraMonsterMod.queueServerWork(delay, () -> {
				Entity caster = server.m_8791_(casterId);
				if (caster instanceof LivingEntity living && living.m_6084_()) {
					living.m_20256_(Vec3.f_82478_);
					living.f_19864_ = true;
					ZenmeVioBridge.run(living, "/effect give @s zenmevio:movement_stun 1 2 true");
				}
			});
		}
	}

	/**
	 * Players inside the shake-radius box get a shake effect; the heavy variant lasts 3 seconds at
	 * amplifier 2, the light one 1 second at amplifier 1.
	 */
	private static void shakeUlMinyaNearby(ServerLevel server, Vec3 center, boolean heavy) {
		double radius = AuraBalance.get("ulminya.shake_radius");
		if (radius <= 0.0)
			return;
		String effect = heavy ? "zenmevio:shake_heavy" : "zenmevio:shake_light";
		int seconds = heavy ? 3 : 1;
		int amplifier = heavy ? 2 : 1;
		for (ServerPlayer player : server.m_45976_(ServerPlayer.class, new AABB(center, center).m_82400_(radius)))
			ZenmeVioBridge.run(player, "/effect give @s " + effect + " " + seconds + " " + amplifier + " true");
	}

	/**
	 * Runs on every locked tick and teleports the target back to its lock point; players also get
	 * the position packet because their client owns their movement.
	 */
	private static void lockUlMinyaTarget(LivingEntity target, Vec3 anchor, long lockUntil) {
		applyUlMinyaMobLock(target, lockUntil);
		target.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
		if (target instanceof ServerPlayer player) {
			player.f_8906_.m_9774_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, target.m_146908_(), target.m_146909_());
			player.m_20260_(false);
			player.m_6858_(false);
		}
		target.m_20256_(Vec3.f_82478_);
		target.m_6858_(false);
		target.m_5810_();
		target.f_19789_ = 0.0F;
		target.f_19864_ = true;
	}

	// Stops the mob's navigation and targeting, remembering its original NoAI flag once.
	private static void applyUlMinyaMobLock(LivingEntity target, long lockUntil) {
		if (!(target instanceof Mob mob))
			return;
		CompoundTag data = target.getPersistentData();
		if (!data.m_128471_(UL_MINYA_LOCK_ACTIVE_KEY)) {
			data.m_128379_(UL_MINYA_LOCK_ACTIVE_KEY, true);
			data.m_128379_(UL_MINYA_LOCK_NO_AI_KEY, mob.m_21525_());
		}
		data.m_128356_(UL_MINYA_LOCK_UNTIL_KEY, Math.max(data.m_128454_(UL_MINYA_LOCK_UNTIL_KEY), lockUntil));
		mob.m_21573_().m_26573_();
		mob.m_6710_(null);
		mob.m_21561_(false);
	}

	/**
	 * Skips the release when a newer cast has pushed the lock past this one's deadline, so an
	 * older cast's cleanup cannot free a target still held by a newer cast.
	 */
	private static void clearUlMinyaTargetLock(LivingEntity target, long lockUntil) {
		if (target == null) {
			return;
		}
		CompoundTag data = target.getPersistentData();
		if (data.m_128454_(UL_MINYA_LOCK_UNTIL_KEY) > lockUntil) {
			return;
		}
		if (target instanceof Mob mob && data.m_128471_(UL_MINYA_LOCK_ACTIVE_KEY)) {
			mob.m_21557_(data.m_128471_(UL_MINYA_LOCK_NO_AI_KEY));
		}
		data.m_128473_(UL_MINYA_LOCK_ACTIVE_KEY);
		data.m_128473_(UL_MINYA_LOCK_NO_AI_KEY);
		data.m_128473_(UL_MINYA_LOCK_UNTIL_KEY);
		TargetingHelper.clearUlMinyaBound(target);
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
	}

	/**
	 * Long.MAX_VALUE passes the deadline check, so this always releases.
	 */
	public static void clearUlMinyaTemporaryState(LivingEntity target) {
		clearUlMinyaTargetLock(target, Long.MAX_VALUE);
	}

	/**
	 * Damage cooldowns are cleared before and after, so several stakes hitting in the same tick
	 * all count. The hit then freezes, shakes and chimes the target.
	 */
	public static void damageElMinyaStakeImpact(Entity caster, LivingEntity target, double damage, int freezeTicks) {
		if (caster == null || target == null || !target.m_6084_() || damage <= 0.0)
			return;
		target.f_19802_ = 0;
		target.f_20916_ = 0;
		ZenmeVioBridge.dealInnate(caster, target, damage);
		target.f_19802_ = 0;
		AuraMonsterDamageHandler.freezeElMinyaTarget(target, freezeTicks);
		ZenmeVioBridge.run(target, "/effect give @s zenmevio:shake_light 1 0 true");
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11985_, SoundSource.PLAYERS, 0.50F, 1.70F);
		target.f_19864_ = true;
	}

	private static Vec3 elMinyaStakeOrigin(Entity caster, int index) {
		double[] offsets = elMinyaOffsets(index);
		return elMinyaFollowOrigin(caster, offsets[0], offsets[1], offsets[2]);
	}

	// Lays the stakes out in rows of eight behind the caster.
	private static double[] elMinyaOffsets(int index) {
		int columns = 8;
		int column = index % columns;
		int row = index / columns;
		double sideOffset = (column - (columns - 1) * 0.5) * 1.22 + (row % 2 == 0 ? -0.28 : 0.28);
		double backOffset = 0.85 + row * 0.58;
		double height = 1.34 + row * 0.42 + Math.abs(column - 3.5) * 0.045;
		return new double[] { sideOffset, backOffset, height };
	}

	/**
	 * Offsets are measured from the caster's eye: back along the negative look, sideways on a
	 * horizontal side axis, and up on the axis perpendicular to both. Looking straight up or down,
	 * the side axis is taken from yaw.
	 */
	private static Vec3 elMinyaFollowOrigin(Entity caster, double sideOffset, double backOffset, double height) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 0.0001)
			look = new Vec3(0.0, 0.0, 1.0);
		Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
		if (side.m_82556_() < 0.0001) {
			double yaw = Math.toRadians(caster.m_146908_());
			side = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
		}
		side = side.m_82541_();
		Vec3 up = side.m_82537_(look).m_82541_();
		if (up.m_82556_() < 0.0001)
			up = new Vec3(0.0, 1.0, 0.0);
		return caster.m_146892_().m_82549_(look.m_82490_(-backOffset)).m_82549_(side.m_82490_(sideOffset)).m_82549_(up.m_82490_(height));
	}

	/**
	 * 0.55 above Beatrice's head, or above the caster's when she is absent.
	 */
	private static Vec3 elMinyaCastCircle(Entity caster) {
		BeatriceEntity beatrice = AbilitySupport.beatrice(caster, AuraMonsterModVariables.get(caster));
		Entity anchor = beatrice == null ? caster : beatrice;
		return anchor.m_20182_().m_82520_(0.0, anchor.m_20206_() + 0.55, 0.0);
	}

	private static MinyaStakeEntity spawnElMinyaStakeVisual(Entity caster, Vec3 origin, Vec3 impact, int index, int holdTicks) {
		return spawnElMinyaStakeVisual(caster, origin, impact, index, holdTicks, false);
	}

	/**
	 * Speed is distance/8 clamped to 0.85–1.55; example 20 blocks gives 1.55. A stake spawns 0.08
	 * along its path with no velocity while held. Lifetime is 18 + index%5, and impact scale is
	 * 0.9 + min(0.35, 0.06 × index%5).
	 */
	private static MinyaStakeEntity spawnElMinyaStakeVisual(Entity caster, Vec3 origin, Vec3 impact, int index, int holdTicks, boolean aimHold) {
		if (!(caster.m_9236_() instanceof ServerLevel server) || origin == null || impact == null)
			return null;
		MinyaStakeEntity stake = AuraMonsterModEntities.MINYA_STAKE.get().m_20615_(server);
		if (stake == null)
			return null;
		Vec3 dir = impact.m_82546_(origin);
		if (dir.m_82556_() < 0.0001)
			dir = caster.m_20154_();
		Vec3 norm = dir.m_82541_();
		double distance = origin.m_82554_(impact);
		double speed = Mth.m_14008_(distance / 8.0, 0.85, 1.55);
		Vec3 start = origin.m_82549_(norm.m_82490_(0.08));
		stake.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, yawFor(norm), pitchFor(norm));
		stake.m_20256_(holdTicks > 0 ? Vec3.f_82478_ : norm.m_82490_(speed));
		applyStakeVisual(stake, index);
		stake.getPersistentData().m_128347_("AuraStakeTargetX", impact.f_82479_);
		stake.getPersistentData().m_128347_("AuraStakeTargetY", impact.f_82480_);
		stake.getPersistentData().m_128347_("AuraStakeTargetZ", impact.f_82481_);
		stake.getPersistentData().m_128347_("AuraStakeSpeed", speed);
		stake.getPersistentData().m_128405_("AuraStakeHoldTicks", Math.max(0, holdTicks));
		stake.getPersistentData().m_128405_("AuraStakeLife", 18 + index % 5);
		stake.getPersistentData().m_128359_("AuraStakeCasterUUID", caster.m_20149_());
		stake.getPersistentData().m_128359_("AuraStakeImpactFx", "photon:minya_stake_strikefx");
		stake.getPersistentData().m_128347_("AuraStakeImpactScale", 0.9 + Math.min(0.35, (index % 5) * 0.06));
		stake.getPersistentData().m_128347_("AuraStakeHitRadius", AuraBalance.get("elminya.hit_radius"));
		stake.getPersistentData().m_128405_("AuraStakeMissLingerTicks", 20);
		// Only El Minya stakes get an aim range; Flow crystals are retargeted by a scheduled task
		// instead.
		if (aimHold)
			stake.getPersistentData().m_128347_("AuraStakeAimRange", AuraBalance.get("elminya.range"));
		server.m_7967_(stake);
		return stake;
	}

	private static void attachElMinyaFollow(MinyaStakeEntity stake, Entity caster, int index) {
		if (stake == null || caster == null) {
			return;
		}
		double[] offsets = elMinyaOffsets(index);
		stake.getPersistentData().m_128359_("AuraStakeCasterUUID", caster.m_20149_());
		stake.getPersistentData().m_128347_("AuraStakeSideOffset", offsets[0]);
		stake.getPersistentData().m_128347_("AuraStakeBackOffset", offsets[1]);
		stake.getPersistentData().m_128347_("AuraStakeHeightOffset", offsets[2]);
	}

	/**
	 * Points the stake at a new impact, recomputes its speed the same way as at spawn and releases
	 * the hold. A stake already at the impact point is left unchanged.
	 */
	private static void updateElMinyaStakeTarget(ServerLevel server, java.util.UUID stakeId, Vec3 impact) {
		if (server == null || stakeId == null || impact == null) {
			return;
		}
		Entity found = server.m_8791_(stakeId);
		if (!(found instanceof MinyaStakeEntity stake) || !stake.m_6084_()) {
			return;
		}
		Vec3 dir = impact.m_82546_(stake.m_20182_());
		if (dir.m_82556_() < 0.0001) {
			return;
		}
		Vec3 norm = dir.m_82541_();
		double distance = stake.m_20182_().m_82554_(impact);
		double speed = Mth.m_14008_(distance / 8.0, 0.85, 1.55);
		stake.m_7678_(stake.m_20185_(), stake.m_20186_(), stake.m_20189_(), yawFor(norm), pitchFor(norm));
		stake.getPersistentData().m_128347_("AuraStakeTargetX", impact.f_82479_);
		stake.getPersistentData().m_128347_("AuraStakeTargetY", impact.f_82480_);
		stake.getPersistentData().m_128347_("AuraStakeTargetZ", impact.f_82481_);
		stake.getPersistentData().m_128347_("AuraStakeSpeed", speed);
		stake.getPersistentData().m_128405_("AuraStakeHoldTicks", 0);
	}

	/**
	 * The variant mixes the index with a random 0–7, and the roll adds ±9 degrees of jitter so
	 * neighbouring stakes look different.
	 */
	private static void applyStakeVisual(MinyaStakeEntity stake, int index) {
		int variant = Math.floorMod(index * 5 + stake.m_9236_().f_46441_.m_188503_(8), 8);
		float[] scaleSet = {0.82F, 0.90F, 0.96F, 1.00F, 1.04F, 1.10F, 1.16F, 1.22F};
		float[] stretchSet = {0.88F, 0.94F, 1.00F, 1.08F, 1.14F, 1.20F, 1.28F, 1.34F};
		float roll = variant * 45.0F + stake.m_9236_().f_46441_.m_188501_() * 18.0F - 9.0F;
		float scale = scaleSet[variant];
		float stretch = stretchSet[Math.floorMod(variant + index / 2, stretchSet.length)];
		stake.setVisuals(variant, roll, scale, stretch);
	}

	private static float yawFor(Vec3 dir) {
		return (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90.0F;
	}

	private static float pitchFor(Vec3 dir) {
		return (float) (-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.29577951308232));
	}

	/**
	 * Uses outline shapes, not collision shapes, so the point can land on blocks a collider ray
	 * would pass through.
	 */
	private static Vec3 aimedPoint(Entity entity, double range) {
		Vec3 eye = entity.m_146892_();
		Vec3 end = eye.m_82549_(entity.m_20154_().m_82541_().m_82490_(range));
		HitResult hit = entity.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
		return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
	}

	/**
	 * Aims at the centre of the entity under the crosshair when it is not the caster or sealed,
	 * otherwise at the aimed block point.
	 */
	private static Vec3 currentElMinyaImpact(Entity entity, double range) {
		LivingEntity target = TargetingHelper.findRaycast(entity, range, 0.75);
		if (target != null && target != entity && !TargetingHelper.isOlShamakSealed(target))
			return target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
		return aimedPoint(entity, range);
	}

	private static void playPhotonBlock(Entity caster, String fx, Vec3 point, double scale) {
		if (point == null)
			return;
		ZenmeVioBridge.photonBlock(caster, point, fx, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, scale, scale, scale, 0, false, true, false);
	}

	/**
	 * Fall distance is reset so the pull does not turn into fall damage on release.
	 */
	private static void teleportGrabbedTarget(Entity target, Vec3 position) {
		target.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
		if (target instanceof ServerPlayer player)
			player.f_8906_.m_9774_(position.f_82479_, position.f_82480_, position.f_82481_, target.m_146908_(), target.m_146909_());
		target.f_19789_ = 0.0F;
		target.f_19864_ = true;
	}
}
