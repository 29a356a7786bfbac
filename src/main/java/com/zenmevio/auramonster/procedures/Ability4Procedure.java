/*
 * Casts one of two moves on the server side, chosen by AbilitySupport.usingBeatriceMoves. The
 * first spawns a ShadowOrbEntity ahead of the caster and records its UUID in the player variables;
 * tickUlShamak then keeps it in place, refreshes its data and drains CE once per 20 active ticks
 * until stopUlShamak removes it. The second drains CE once and registers a timed ShamakZone in a
 * shared static map. It then schedules repeating work that applies effects, strips mob aggression
 * and refreshes the caster's glow packet. shamakHidesTarget reads that map, so other code can ask
 * whether a mob should lose sight of a target.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterMusic;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.ShamakGlowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class Ability4Procedure {
	/**
	 * Written to the orb's AuraOrbTicks tag at spawn and again on every tickUlShamak call.
	 */
	private static final int UL_SHAMAK_TICK_BUFFER = 30;
	/**
	 * Keyed by caster UUID, so a caster's recast replaces their earlier zone; concurrent because
	 * shamakHidesTarget prunes it while other callers may iterate it.
	 */
	private static final Map<UUID, ShamakZone> SHAMAK_ZONES = new ConcurrentHashMap<>();

	public static void execute(Entity entity) {
		// Returns at once for a null entity or a client-side level, so everything below runs only
		// on the server.
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
		boolean beako = AbilitySupport.usingBeatriceMoves(entity, vars);
		if (beako) {
			double cost = AuraScaling.cost(entity, "ulshamak", AuraBalance.get("ulshamak.start_cost"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			// Checked after the CE test: an already active orb makes a recast a silent no-op that
			// costs nothing.
			if (isUlShamakActive(vars))
				return;
			if (!(entity.m_9236_() instanceof ServerLevel server))
				return;
			ShadowOrbEntity blackhole = AuraMonsterModEntities.SHADOW_ORB.get().m_20615_(server);
			// The orb is created before any CE is drained, so a failed spawn costs no CE and only
			// sets a 1-tick cooldown in slot 4.
			if (blackhole == null) {
				AbilitySupport.actionbar(entity, "Ul Shamak failed to collapse space.");
				ZenmeVioBridge.setCooldown(entity, 4, 1);
				return;
			}
			Vec3 point = ulShamakCenter(entity);
			ZenmeVioBridge.drainCE(entity, cost);
			blackhole.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, 0, 0);
			blackhole.getPersistentData().m_128359_("AuraOwnerUUID", entity.m_20149_());
			blackhole.getPersistentData().m_128379_("AuraFollowOwner", true);
			// The damage multiplier is computed once at cast from three balance factors, each
			// defaulting to 1.0, and stored on the orb.
			blackhole.getPersistentData().m_128347_("AuraUlShamakDamageMultiplier", AuraScaling.splitDamageMultiplier(entity, AuraBalance.getOrDefault("ulshamak.innate_damage_scaling", 1.0), AuraBalance.getOrDefault("ulshamak.output_damage_scaling", 1.0), AuraBalance.getOrDefault("ulshamak.chant_damage_scaling", 1.0)));
			blackhole.setMode("UL");
			blackhole.getPersistentData().m_128405_("AuraOrbTicks", UL_SHAMAK_TICK_BUFFER);
			blackhole.getPersistentData().m_128405_("AuraUlWarmupTicks", AuraBalance.getInt("ulshamak.warmup_ticks"));
			server.m_7967_(blackhole);
			AuraMonsterMusic.startUlShamak(server, blackhole.m_20148_(), point);
			AuraPhotonHooks.ulShamakStart(entity, blackhole, point);
			// Storing the UUID is what makes isUlShamakActive true and lets tickUlShamak find the
			// orb; the drain counter starts from zero.
			vars.ulShamakOrbUUID = blackhole.m_20149_();
			vars.ulShamakDrainTicker = 0;
			vars.syncPlayerVariables(entity);
			ZenmeVioBridge.run(entity, "/effect give @s zenmevio:shake_light 1 0 true");
			ZenmeVioBridge.run(entity, "/effect give @s zenmevio:impact_frame 1 0 true");
			// Slot 4 gets a zero cooldown here; the real ulshamak cooldown is set only by
			// stopUlShamak.
			ZenmeVioBridge.setCooldown(entity, 4, 0);
			AbilitySupport.actionbar(entity, "Ul Shamak: blackhole.");
			AuraMonsterModSounds.play(entity, "entity.arrow.shoot", SoundSource.PLAYERS, 0.65f, 0.45f);
			entity.m_9236_().m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 0.6F);
		} else {
			double cost = AuraScaling.cost(entity, "shamak", AuraBalance.get("shamak.cost"));
			if (ZenmeVioBridge.readCE(entity) < cost) {
				AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
				return;
			}
			ZenmeVioBridge.drainCE(entity, cost);
			Vec3 center = shamakCenter(entity);
			// Glow targets are collected before the zone and effects are applied, and the first
			// packet lasts the full zone duration.
			List<Integer> glowIds = shamakGlowIds(entity, center);
			int duration = AuraBalance.getInt("shamak.duration_ticks");
			// The zone is registered before suppressShamakMobs runs, so shamakHidesTarget already
			// sees it when deciding whether to clear each mob's target.
			registerShamakZone(entity, center, duration);
			// 32 ticks outlasts the 10-tick refresh in castShamakFog, so the effects stay unbroken
			// while the zone lasts.
			applyShamakVisionStatus(entity, center, 32);
			suppressShamakMobs(entity, center);
			applyInitialShamakDisable(entity, center);
			if (entity instanceof ServerPlayer player) {
				AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ShamakGlowMessage(glowIds, duration, center.f_82479_, center.f_82480_, center.f_82481_, shamakFullbrightRadius()));
			}
			AuraPhotonHooks.shamakStart(entity, center);
			castShamakFog(entity, center);
			playShamakPhoton(entity, center, 0);
			AuraMonsterModSounds.play(entity, "entity.arrow.shoot", SoundSource.PLAYERS, 0.62f, 0.7f);
			ZenmeVioBridge.setCooldown(entity, 4, AuraBalance.getInt("shamak.cooldown"));
			entity.m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215750_, SoundSource.PLAYERS, 0.80F, 0.6F);
		}
	}

	/**
	 * An empty UUID string counts as inactive; stopUlShamak writes "" rather than null.
	 */
	static boolean isUlShamakActive(AuraMonsterModVariables.PlayerVariables vars) {
		return vars != null && vars.ulShamakOrbUUID != null && !vars.ulShamakOrbUUID.isEmpty();
	}

	/**
	 * Returns false only when the level is not a server level or no orb is active; every other
	 * path returns true, including when it stops the move.
	 */
	static boolean tickUlShamak(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
		if (!(entity.m_9236_() instanceof ServerLevel server) || !isUlShamakActive(vars))
			return false;
		Entity found = null;
		try {
			// A malformed stored UUID is swallowed, leaving found null, which then stops the move
			// below.
			found = server.m_8791_(UUID.fromString(vars.ulShamakOrbUUID));
		} catch (IllegalArgumentException ignored) {
		}
		if (!(found instanceof ShadowOrbEntity orb) || !orb.m_6084_()) {
			stopUlShamak(entity, vars, true);
			return true;
		}
		Vec3 point = ulShamakCenter(entity);
		orb.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, 0, 0);
		// Rewritten on every call, so the orb's tick count, owner and mode are restored even if
		// something else changed them.
		orb.getPersistentData().m_128405_("AuraOrbTicks", UL_SHAMAK_TICK_BUFFER);
		orb.getPersistentData().m_128359_("AuraOwnerUUID", entity.m_20149_());
		orb.getPersistentData().m_128379_("AuraFollowOwner", true);
		orb.setMode("UL");
		// Uses the orb's age counter, so the music is restarted every 20th tick of the orb's life.
		if (orb.f_19797_ % 20 == 0)
			AuraMonsterMusic.startUlShamak(server, orb.m_20148_(), point);
		AuraPhotonHooks.ulShamakTick(entity, orb, point, orb.f_19797_);
		slowUlShamakCaster(entity);
		// While the orb reports warmup ticks above zero, the counter is pinned at 0, so draining
		// starts a full 20 ticks after warmup ends.
		if (orb.getPersistentData().m_128451_("AuraUlWarmupTicks") > 0) {
			vars.ulShamakDrainTicker = 0;
			return true;
		}
		vars.ulShamakDrainTicker++;
		// For example, after warmup the counter reaches 20 on the 20th call; the per-second drain
		// is then charged, or the move stops with a cooldown if CE is short.
		if (vars.ulShamakDrainTicker >= 20) {
			vars.ulShamakDrainTicker = 0;
			double drain = AuraScaling.drain(entity, "ulshamak", AuraBalance.get("ulshamak.drain_per_second"));
			if (ZenmeVioBridge.readCE(entity) < drain) {
				stopUlShamak(entity, vars, true);
				return true;
			}
			ZenmeVioBridge.drainCE(entity, drain);
			ZenmeVioBridge.run(entity, "/effect give @s zenmevio:shake_light 1 0 true");
		}
		return true;
	}

	/**
	 * Safe to call with a stale or malformed UUID: each parse failure is caught separately, so the
	 * variables are still cleared and the cooldown still applied.
	 */
	static void stopUlShamak(Entity entity, AuraMonsterModVariables.PlayerVariables vars, boolean cooldown) {
		if (vars == null)
			return;
		if (entity != null && entity.m_9236_() instanceof ServerLevel server && vars.ulShamakOrbUUID != null && !vars.ulShamakOrbUUID.isEmpty()) {
			try {
				Entity orb = server.m_8791_(UUID.fromString(vars.ulShamakOrbUUID));
				if (orb instanceof ShadowOrbEntity)
					orb.m_146870_();
			} catch (IllegalArgumentException ignored) {
			}
			try {
				AuraMonsterMusic.stopUlShamak(server, UUID.fromString(vars.ulShamakOrbUUID));
			} catch (IllegalArgumentException ignored) {
			}
		}
		// Cleared even when the entity is null or not in a server level, so isUlShamakActive turns
		// false in every case where vars is non-null.
		vars.ulShamakOrbUUID = "";
		vars.ulShamakDrainTicker = 0;
		if (entity instanceof Player player) {
			ZenmeVioBridge.clearAbility(player);
			AbilityDispatchProcedure.clearHandledAbility(player);
			vars.ZenmevioAbilityToCast = 0;
		}
		if (cooldown && entity != null)
			AuraMoveCooldowns.set(entity, "ulshamak", 4, AuraBalance.getInt("ulshamak.cooldown"));
	}

	private static void slowUlShamakCaster(Entity entity) {
		// Cuts horizontal velocity to 18 percent and vertical to 90 percent on each tick; the flag
		// asks for the new motion to be sent to clients.
		entity.m_20256_(entity.m_20184_().m_82542_(0.18, 0.90, 0.18));
		entity.f_19864_ = true;
		if (entity instanceof LivingEntity living) {
			living.m_6858_(false);
			// Eight ticks at amplifier 4, renewed on every tick, so it holds only while the orb is
			// being ticked.
			living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 4, false, false, true));
		}
	}

	private static void castShamakFog(Entity entity, Vec3 center) {
		if (!(entity.m_9236_() instanceof ServerLevel server))
			return;
		UUID casterId = entity.m_20148_();
		int duration = AuraBalance.getInt("shamak.duration_ticks");
		// Queues one task per 5 ticks; for example, a duration of 100 gives tasks at delays 0 to
		// 95, each run one tick later.
		for (int delay = 0; delay < duration; delay += 5) {
			final int tick = delay;
			AuraMonsterMod.queueServerWork(delay + 1, () -> {
				// Each task looks up the caster again by UUID and does nothing if the caster is
				// gone or dead.
				Entity caster = server.m_8791_(casterId);
				if (caster == null || !caster.m_6084_())
					return;
				// With the 5-tick step, mist and vision effects run every other task, and the
				// photon burst runs at ticks 0, 15, 30 and so on.
				if (tick % 10 == 0)
					AuraMonsterVfx.shamakMist(caster, center, shamakFogRadius());
				if (tick % 15 == 0)
					playShamakPhoton(caster, center, tick);
				AuraPhotonHooks.shamakTick(caster, center, tick);
				if (tick % 10 == 0)
					applyShamakVisionStatus(caster, center, 32);
				suppressShamakMobs(caster, center);
				refreshShamakGlow(caster, center);
			});
		}
	}

	private static void playShamakPhoton(Entity caster, Vec3 center, int tick) {
		if (center == null)
			return;
		// Tick values divisible by 40 add a burst 2.4 blocks along x; for example, tick 0 uses x
		// and tick 15 uses z at -2.4.
		double[][] offsets = tick % 40 == 0 ? new double[][]{{0, 0}, {2.4, 0}} : new double[][]{{0, 0}, {0, -2.4}};
		for (double[] offset : offsets) {
			Vec3 point = center.m_82520_(offset[0], 0.35, offset[1]);
			ZenmeVioBridge.photonBlock(caster, point, "photon:shamaksmoke", 0, 0, 0, 0, 0, 0, 1.7, 1.25, 1.7, 0, false, true, false);
		}
	}

	private static List<LivingEntity> shamakTargets(Entity caster, Vec3 center) {
		double radius = shamakEffectRadius();
		// The box is only a coarse filter; the squared-distance test keeps a sphere of the effect
		// radius and skips the caster and dead entities.
		return caster.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), le -> le.m_6084_() && le != caster && le.m_20182_().m_82557_(center) <= radius * radius);
	}

	/**
	 * Same sphere test as shamakTargets but with the fullbright radius, returning network entity
	 * ids for the glow packet.
	 */
	private static List<Integer> shamakGlowIds(Entity caster, Vec3 center) {
		double radius = shamakFullbrightRadius();
		List<Integer> glowIds = new ArrayList<>();
		for (LivingEntity le : caster.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), living -> living.m_6084_() && living != caster && living.m_20182_().m_82557_(center) <= radius * radius)) {
			glowIds.add(le.m_19879_());
		}
		return glowIds;
	}

	private static void applyShamakVisionStatus(Entity caster, Vec3 center, int ticks) {
		List<LivingEntity> targets = shamakTargets(caster, center);
		if (targets.isEmpty())
			return;
		for (LivingEntity le : targets) {
			// Both effects use amplifier 0, with ambient off and particles and icon on.
			le.m_7292_(new MobEffectInstance(MobEffects.f_216964_, ticks, 0, false, true, true));
			le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, true, true));
		}
	}

	private static void suppressShamakMobs(Entity caster, Vec3 center) {
		if (!(caster.m_9236_() instanceof ServerLevel))
			return;
		for (LivingEntity le : shamakTargets(caster, center)) {
			if (le instanceof Mob mob)
				suppressShamakMob(caster, mob);
		}
	}

	/**
	 * Clears the mob's current target only if a live zone hides it, but always drops the caster as
	 * last attacker and drops its stored memories.
	 */
	private static void suppressShamakMob(Entity caster, Mob mob) {
		LivingEntity target = mob.m_5448_();
		if (target != null && shamakHidesTarget(mob, target))
			mob.m_6710_(null);
		if (caster instanceof LivingEntity living) {
			if (mob.m_21188_() == living)
				mob.m_6703_(null);
			if (mob.m_21214_() == living)
				mob.m_21335_(null);
		}
		mob.m_21573_().m_26573_();
		mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_217782_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_217783_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_26368_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_148206_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
		mob.m_6274_().m_21936_(MemoryModuleType.f_26371_);
		if (mob instanceof Creeper creeper) {
			creeper.m_32283_(-1);
		}
		// A neutral mob with no target, or with a hidden one, also loses its target and its stored
		// anger.
		if (mob instanceof NeutralMob neutral && (target == null || shamakHidesTarget(mob, target))) {
			neutral.m_6710_(null);
			neutral.m_7870_(0);
			neutral.m_6925_(null);
		}
		if (mob instanceof Warden warden) {
			if (caster instanceof LivingEntity living)
				warden.m_219428_(living);
			// The warden calls are made for the caster and for the mob's previous target, if any.
			if (target != null)
				warden.m_219428_(target);
			warden.m_219459_(null);
		}
	}

	private static void registerShamakZone(Entity caster, Vec3 center, int duration) {
		if (!(caster.m_9236_() instanceof ServerLevel server))
			return;
		// The expiry is game time plus the duration, at least 1, plus 20 ticks of slack; for
		// example, time 1000 and duration 100 expire at 1120.
		SHAMAK_ZONES.put(caster.m_20148_(), new ShamakZone(caster.m_20148_(), server.m_46472_().m_135782_().toString(), center, shamakEffectRadius(), server.m_46467_() + Math.max(1, duration) + 20L));
	}

	// True when the observer stands in a live zone and the target is its caster or a player inside it.
	public static boolean shamakHidesTarget(LivingEntity observer, LivingEntity target) {
		if (observer == null || target == null || observer.m_9236_().m_5776_())
			return false;
		if (!(observer.m_9236_() instanceof ServerLevel server))
			return false;
		long now = server.m_46467_();
		String dimension = server.m_46472_().m_135782_().toString();
		// Expired zones are pruned on every query, so the map shrinks only when this method is
		// called.
		SHAMAK_ZONES.entrySet().removeIf(entry -> entry.getValue().expiresAt <= now);
		// Only zones in the observer's dimension, and only those whose sphere holds the observer,
		// are checked.
		for (ShamakZone zone : SHAMAK_ZONES.values()) {
			if (!zone.dimension.equals(dimension) || !zone.contains(observer.m_20182_()))
				continue;
			if (target.m_20148_().equals(zone.casterId))
				return true;
			if (target instanceof Player && zone.contains(target.m_20182_()))
				return true;
		}
		return false;
	}

	private static void applyInitialShamakDisable(Entity caster, Vec3 center) {
		double seconds = AuraBalance.get("shamak.disable_seconds");
		// A zero or negative setting disables the initial ability lock entirely.
		if (seconds <= 0)
			return;
		for (LivingEntity le : shamakTargets(caster, center)) {
			// Seconds are rounded up with a floor of 1; for example, 1.5 gives 2.
			ZenmeVioBridge.run(le, "/effect give @s zenmevio:ability_disable " + Math.max(1, (int) Math.ceil(seconds)) + " 0 true");
		}
	}

	private static void refreshShamakGlow(Entity caster, Vec3 center) {
		if (caster instanceof ServerPlayer player) {
			List<Integer> glowIds = shamakGlowIds(caster, center);
			// Each refresh lasts 8 ticks, longer than the 5-tick refresh step, so the glow lapses
			// soon after the last scheduled task.
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ShamakGlowMessage(glowIds, 8, center.f_82479_, center.f_82480_, center.f_82481_, shamakFullbrightRadius()));
		}
	}

	private static double shamakEffectRadius() {
		return AuraBalance.get("shamak.radius");
	}

	private static double shamakFullbrightRadius() {
		return AuraBalance.get("shamak.fullbright_radius");
	}

	private static double shamakFogRadius() {
		return AuraBalance.get("shamak.fog_radius");
	}

	private static Vec3 ulShamakCenter(Entity entity) {
		Vec3 look = entity.m_20154_().m_82541_();
		// Starts at eye height, moves 1.2 blocks along the normalised look vector, then drops 0.16
		// blocks.
		return entity.m_146892_().m_82549_(look.m_82490_(1.2)).m_82492_(0, 0.16, 0);
	}

	private static Vec3 shamakCenter(Entity entity) {
		// Fixed at the caster's feet at cast time; the zone does not follow the caster afterwards.
		return entity.m_20182_();
	}

	private record ShamakZone(UUID casterId, String dimension, Vec3 center, double radius, long expiresAt) {
		private boolean contains(Vec3 point) {
			// Uses squared distance against the radius squared, so a point exactly on the edge
			// counts as inside and a null point is outside.
			return point != null && point.m_82557_(center) <= radius * radius;
		}
	}
}
