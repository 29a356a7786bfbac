/*
 * Runs one ability slot on the server and picks one of four moves from two flags. With Beatrice
 * moves it casts Vita, a downward crush, or Murak, a lift. Otherwise it casts the whip, as a pull,
 * a recoil zip, a grapple swing or a lunge. execute chooses targets, checks and drains CE, applies
 * velocity, effects and damage, then sets a cooldown. Follow-up motion runs as tasks queued with
 * queueServerWork, and each task looks up its caster and target again by UUID. State that spans
 * ticks lives in the entity's persistent data, where stamps stop tasks left over from older casts
 * and public tick hooks read the same tags.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.WhipRopeEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.MurakShiftCounterMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds only static methods, so all state that lasts between ticks is kept in entity
 * persistent-data tags under the key names below.
 */
public class Ability3Procedure {
    /**
     * Self-Murak tags hold the game time the effect lasts until, the levitation amplifier, the
     * knock-down target Y and recovery deadlines, the next time a projectile may knock the caster
     * down, and two descent flags. markSelfMurak and knockSelfMurakDown write them, tickSelfMurak
     * reads them and clearSelfMurakTags removes them.
     */
    private static final String SELF_MURAK_ACTIVE_UNTIL = "AuraSelfMurakActiveUntil";
    private static final String SELF_MURAK_AMPLIFIER = "AuraSelfMurakAmplifier";
    private static final String SELF_MURAK_DROP_TARGET_Y = "AuraSelfMurakDropTargetY";
    private static final String SELF_MURAK_RECOVER_UNTIL = "AuraSelfMurakRecoverUntil";
    private static final String SELF_MURAK_SUPPRESS_UNTIL = "AuraSelfMurakSuppressUntil";
    private static final String SELF_MURAK_NEXT_PROJECTILE_HIT = "AuraSelfMurakNextProjectileHit";
    private static final String SELF_MURAK_DESCENT_ARMED = "AuraSelfMurakDescentArmed";
    private static final String SELF_MURAK_DESCENDING = "AuraSelfMurakDescending";
    /**
     * Game time until which a targeted Player may sneak to scale down upward Murak velocity, read
     * by tickMurakShiftCounter and by the lift tasks in castMurakLift.
     */
    private static final String MURAK_SHIFT_COUNTER_UNTIL = "AuraMurakShiftCounterUntil";
    /**
     * The stamp is the game time of the grapple cast. Queued swing and pull tasks compare it with
     * their own stamp, so a new cast that overwrites or removes it makes older tasks stop.
     */
    private static final String WHIP_GRAPPLE_STAMP = "AuraWhipGrappleStamp";
    private static final String WHIP_GRAPPLE_SLOT = "AuraWhipGrappleSlot";
    private static final String WHIP_GRAPPLE_LENGTH = "AuraWhipGrappleLength";

    /**
     * Entry point for the ability. It does nothing on the client side, and every branch ends by
     * playing one shared sound at the chosen target.
     */
    public static void execute(Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(entity);
        // Together the two flags choose the move: Beatrice with flow is Vita, Beatrice alone is
        // Murak, flow alone is whip recoil, and neither is the Guiltywhip pull.
        boolean beako = AbilitySupport.usingBeatriceMoves(entity, vars);
        boolean flow = ZenmeVioBridge.readBool(entity, "Flow");

        double range = beako ? (flow ? AuraBalance.get("vita.range")
                : AuraBalance.get("murak.range")) : (flow ? AuraBalance.get("whip.recoil_range")
                        : AuraBalance.get("whip.range"));

        // Beatrice moves search a fixed 30 degree cone. The whip tries a ray first and then an
        // optional cone through findWhipTarget.
        LivingEntity target = beako ? TargetingHelper.findInCone(entity, range, 30.0) : findWhipTarget(entity, range,
                flow);
        // Beatrice fallback: the nearest entity within 4 blocks of the aimed point, which is the
        // block looked at or the end of the range.
        if (target == null && beako)
            target = TargetingHelper.nearestAroundPoint(entity, aimedPoint(entity, range), 4.0);

        // Sneaking during Murak replaces any found target with the caster itself. Sneaking during
        // Vita does the same only when the caster is high enough above ground, so the self slam
        // has height to turn into damage.
        if (beako && !flow && entity.m_6144_() && entity instanceof LivingEntity self)
            target = self;
        if (beako && flow && entity.m_6144_() && entity instanceof LivingEntity self
                && heightAboveGround(self) >= AuraBalance.get("vita.self_min_height"))
            target = self;

        // With no target the whip still fires at blocks or into the air, while the Beatrice moves
        // only show a message and set a cooldown of 1.
        if (target == null) {
            if (!beako) {
                castNoTargetWhip(entity, flow);
                return;
            }
            AbilitySupport.actionbar(entity, "No target.");
            AuraMoveCooldowns.set(entity, beako ? (flow ? "vita" : "murak") : "whip", 3, 1);
            return;
        }

        // Beatrice moves refuse targets owned by the caster. The caster itself passes this check
        // because of the target != entity test.
        if (beako && target != entity && TargetingHelper.isOwnedBy(target, entity)) {
            AbilitySupport.actionbar(entity, "No target.");
            AuraMoveCooldowns.set(entity, flow ? "vita" : "murak", 3, 1);
            return;
        }

        // Vita costs CE once, before any target is touched. A cost that cannot be paid stops the
        // cast with no cooldown set.
        if (beako && flow) {
            double cost = AuraScaling.cost(entity, "vita", AuraBalance.get("vita.cost"));
            if (ZenmeVioBridge.readCE(entity) < cost) {
                AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
                return;
            }
            ZenmeVioBridge.drainCE(entity, cost);
            double radius = AuraBalance.get("vita.radius");
            double highestDamage = 0.0D;
            // For a self cast this damage only feeds the cooldown. The real hit is worked out
            // again on landing by watchSelfVitaCrash around the landing point.
            if (target == entity) {
                double fallHeight = heightAboveGround(target);
                highestDamage = AuraScaling.damage(entity, "vita", vitaDamage(fallHeight));
                castSelfVita(entity, target, fallHeight, radius);
            } else {
                AuraPhotonHooks.vitaArea(entity, vitaVisualPoint(target), radius);
                List<LivingEntity> crushedTargets = vitaTargets(entity, target);
                // Damage and downward speed shrink as more targets are caught. For example 3
                // targets with a falloff of 0.2 give 1 - 2*0.2 = 0.6.
                double areaMultiplier = areaMultiplier(crushedTargets.size(),
                        AuraBalance.get("vita.aoe_falloff_per_extra"));
                for (LivingEntity crushed : crushedTargets) {
                    double fallHeight = heightAboveGround(crushed);
                    // Keeps 18% of horizontal speed, drops vertical speed and adds the downward
                    // push. Setting the hurt-marked flag makes the server resend the velocity to
                    // the client.
                    crushed.m_20256_(crushed.m_20184_().m_82542_(0.18, 0.0, 0.18)
                            .m_82520_(0.0, -AuraBalance.get("vita.down_velocity") * areaMultiplier, 0.0));
                    crushed.f_19864_ = true;
                    crushed.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                            AuraBalance.getInt("vita.slow_ticks"), 3, false, true, true));
                    // Damage is only computed here. watchVitaCrash deals it when the target lands,
                    // and the largest value sets the cooldown.
                    double damage = AuraScaling.damage(entity, "vita", vitaDamage(fallHeight) * areaMultiplier);
                    highestDamage = Math.max(highestDamage, damage);
                    AuraPhotonHooks.vitaStart(entity, crushed);
                    castVitaPressure(entity, crushed, areaMultiplier);
                    watchVitaCrash(entity, crushed, fallHeight, damage);
                    AuraMonsterModSounds.play(crushed, "block.anvil.place", SoundSource.PLAYERS, 0.85F, 0.62F);
                }
            }
            // The cooldown grows with the strongest hit, so a high drop locks Vita longer.
            AuraMoveCooldowns.set(entity, "vita", 3, vitaCooldown(highestDamage));
            AbilitySupport.actionbar(entity, "Vita.");
        } else if (beako) {
            // A self cast uses its own scaling key and base CE cost.
            double cost = AuraScaling.cost(entity, target == entity ? "murak.self" : "murak",
                    target == entity ? AuraBalance.get("murak.self_ce_cost") : AuraBalance.get("murak.cost"));
            if (ZenmeVioBridge.readCE(entity) < cost) {
                AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
                return;
            }
            ZenmeVioBridge.drainCE(entity, cost);
            // murakTargets puts the chosen target in the list even when its filter would have left
            // it out.
            List<LivingEntity> liftedTargets = murakTargets(entity, target);
            double areaMultiplier = murakAreaMultiplier(entity, liftedTargets.size());
            AuraPhotonHooks.murakArea(entity, target.m_20182_(), AuraBalance.get("murak.radius"));
            for (LivingEntity lifted : liftedTargets) {
                // Damps horizontal speed to 45% and vertical to 35% before the queued lift tasks
                // push upward.
                lifted.m_20256_(lifted.m_20184_().m_82542_(0.45, 0.35, 0.45));
                lifted.f_19789_ = 0.0F;
                lifted.f_19864_ = true;
                // Resetting fall distance and granting no_fall_damage for murak.nofall_seconds
                // keeps the later drop from hurting.
                ZenmeVioBridge.run(lifted,
                        "/effect give @s zenmevio:no_fall_damage " + AuraBalance.getInt("murak.nofall_seconds")
                                + " 0 true");
                // Players are lifted by the area multiplier, while mobs use the fixed mob lift
                // multiplier whatever the target count.
                double targetMultiplier = murakTargetMultiplier(lifted, areaMultiplier);
                castMurakLift(entity, lifted, targetMultiplier);
                // In a self cast the caster is lifted but never damaged by its own Murak.
                if (lifted != entity)
                    ZenmeVioBridge.dealInnate(entity, lifted, AuraScaling.damage(entity, "murak",
                            AuraBalance.get("murak.damage") * murakDamageMultiplier(lifted, areaMultiplier)));
                AuraPhotonHooks.murak(entity, lifted, lifted == entity);
                AuraMonsterModSounds.play(lifted, "block.amethyst_block.chime", SoundSource.PLAYERS, 0.55F, 0.72F);
            }
            AuraMoveCooldowns.set(entity, "murak", 3, AuraBalance.getInt("murak.cooldown"));
            AbilitySupport.actionbar(entity, "Murak.");
        } else if (flow) {
            double cost = AuraScaling.cost(entity, "whip.recoil", AuraBalance.get("whip.cost"));
            if (ZenmeVioBridge.readCE(entity) < cost) {
                AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
                return;
            }
            ZenmeVioBridge.drainCE(entity, cost);
            castWhipRecoilToEntity(entity, target);
            AuraScaling.dealInnate(entity, target, "whip.recoil", AuraBalance.get("whip.recoil.damage"));
            AuraPhotonHooks.guiltywhipHit(entity, target, true);
            AuraMonsterModSounds.play(target, "entity.generic.hurt", SoundSource.PLAYERS, 0.45F, 1.1F);
            AuraMoveCooldowns.set(entity, "whip", 3, AuraBalance.getInt("whip.cooldown"));
            AbilitySupport.actionbar(entity, "Guiltywhip: Recoil.");
        } else {
            double cost = AuraScaling.cost(entity, "whip", AuraBalance.get("whip.cost"));
            if (ZenmeVioBridge.readCE(entity) < cost) {
                AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
                return;
            }
            // The bound check comes before draining CE, so a whip at a bound target costs nothing
            // and sets only a cooldown of 1.
            if (TargetingHelper.isUlMinyaBound(target)) {
                AbilitySupport.actionbar(entity, "Target is bound.");
                AuraMoveCooldowns.set(entity, "whip", 3, 1);
                return;
            }
            ZenmeVioBridge.drainCE(entity, cost);
            castGuiltywhipPull(entity, target);
            AuraScaling.dealInnate(entity, target, "whip", AuraBalance.get("whip.damage"));
            AuraPhotonHooks.guiltywhipHit(entity, target, false);
            AuraMonsterModSounds.play(target, "entity.generic.hurt", SoundSource.PLAYERS, 0.45F, 0.9F);
            AuraMoveCooldowns.set(entity, "whip", 3, AuraBalance.getInt("whip.cooldown"));
            AbilitySupport.actionbar(entity, "Guiltywhip.");
        }
        // target cannot be null here, because the null case returned earlier.
        entity.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12514_,
                SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    /**
     * Handles a whip cast that found no entity. CE is charged first, using the recoil key when
     * flow is set, and then the move hooks a block or lunges through the air.
     */
    private static void castNoTargetWhip(Entity entity, boolean flow) {
        double cost = AuraScaling.cost(entity, flow ? "whip.recoil" : "whip", AuraBalance.get("whip.cost"));
        if (ZenmeVioBridge.readCE(entity) < cost) {
            AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
            return;
        }
        ZenmeVioBridge.drainCE(entity, cost);
        if (flow) {
            castWhipRecoil(entity);
            AbilitySupport.actionbar(entity, "Guiltywhip: Recoil.");
        } else {
            castWhipGrapple(entity);
            AbilitySupport.actionbar(entity, "Guiltywhip.");
        }
        AuraMoveCooldowns.set(entity, "whip", 3, AuraBalance.getInt("whip.cooldown"));
    }

    /**
     * Uses a ray of configurable width, with negative widths clamped to 0, and falls back to a
     * cone only when the ray finds nothing. A cone of 0 degrees or less turns the fallback off and
     * returns null.
     */
    private static LivingEntity findWhipTarget(Entity entity, double range, boolean flow) {
        double rayWidth = Math.max(0.0D,
                AuraBalance.get(flow ? "whip.recoil_entity_ray_width" : "whip.entity_ray_width"));
        LivingEntity rayTarget = TargetingHelper.findRaycast(entity, range, rayWidth);
        if (rayTarget != null)
            return rayTarget;
        double cone = AuraBalance.get(flow ? "whip.recoil_entity_cone_degrees" : "whip.entity_cone_degrees");
        return cone <= 0.0D ? null : TargetingHelper.findInCone(entity, range, cone);
    }

    /**
     * Removing the old grapple tags first makes every swing task from an earlier cast fail its
     * stamp check and stop.
     */
    private static void castWhipGrapple(Entity entity) {
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_STAMP);
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_SLOT);
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_LENGTH);
        Vec3 look = entity.m_20154_().m_82541_();
        double range = AuraBalance.get("whip.range");
        // Tries the exact look ray and, if it misses, eight nearby directions, so a near miss on a
        // block still hooks.
        HitResult hit = forgivingWhipBlockHit(entity, range);
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // A hooked block gets an instant impulse first and then the per-tick swing tasks that
            // keep the rope taut.
            applyWhipGrappleImpulse(entity, hit.m_82450_());
            continueWhipSwing(entity, hit.m_82450_());
            entity.m_9236_().m_6263_(null, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_,
                    SoundEvents.f_12514_, SoundSource.PLAYERS, 0.65F, 0.85F);
            AuraPhotonHooks.guiltywhipMiss(entity, hit.m_82450_(), false);
            entity.f_19864_ = true;
            ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 3 0 true");
            return;
        }
        // A miss lunges along the full look vector, including pitch, plus a fixed lift, and keeps
        // 25% of the old velocity.
        Vec3 velocity = look.m_82490_(AuraBalance.get("whip.lunge_strength"))
                .m_82520_(0.0D, AuraBalance.get("whip.lunge_lift"), 0.0D);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 0.55F, 0.82F);
        AuraPhotonHooks.guiltywhipMiss(entity, entity.m_20182_().m_82549_(look.m_82490_(2.0D)), false);
        entity.m_20256_(
                entity.m_20184_().m_82490_(0.25D).m_82549_(velocity));
        entity.f_19864_ = true;
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 3 0 true");
    }

    /**
     * Gives the first kick of a grapple, made of a pull toward the anchor and a sideways swing
     * that grows when the anchor is high. An anchor within 0.05 blocks of the eye gives no
     * impulse.
     */
    private static void applyWhipGrappleImpulse(Entity entity, Vec3 point) {
        Vec3 pull = point.m_82546_(entity.m_146892_());
        double distance = pull.m_82553_();
        if (distance <= 0.05D)
            return;
        Vec3 direction = pull.m_82541_();
        // For example, distance 20, fraction 0.5 and cap 6 give min(10, 6) * 0.18 = 1.08 along the
        // rope.
        double initialPull = Math.min(distance * AuraBalance.get("whip.grapple_initial_pull_fraction"),
                AuraBalance.get("whip.grapple_initial_pull_cap")) * 0.18D;
        Vec3 pullImpulse = direction.m_82490_(initialPull);
        double height = Math.max(0.0D, pull.f_82480_);
        // Only height of the anchor above the eye counts. An anchor 6 blocks up with a cap of 12
        // gives a ratio of 0.5, and anchors at or below eye level give 0.
        double heightRatio = Mth.m_14008_(height / Math.max(1.0D, AuraBalance.get("whip.grapple_height_cap")), 0.0D, 1.0D);
        Vec3 look = entity.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // When looking straight up or down the look has no horizontal part, so the facing comes
        // from yaw as (-sin, 0, cos).
        if (horizontalLook.m_82556_() < 1.0E-4D) {
            double yaw = Math.toRadians(entity.m_146908_());
            horizontalLook = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        horizontalLook = horizontalLook.m_82541_();
        // Removes the part of the horizontal look that lies along the rope, leaving the sideways
        // direction to swing in. If the look points along the rope, the horizontal look is used
        // instead.
        Vec3 swingTangent = horizontalLook
                .m_82546_(direction.m_82490_(horizontalLook.m_82526_(direction)));
        if (swingTangent.m_82556_() < 1.0E-4D)
            swingTangent = horizontalLook;
        swingTangent = swingTangent.m_82541_();
        Vec3 swingImpulse = swingTangent.m_82490_(AuraBalance.get("whip.grapple_height_momentum") * heightRatio * 0.58D)
                .m_82520_(0.0D, AuraBalance.get("whip.grapple_height_lift") * heightRatio * 0.62D, 0.0D)
                .m_82549_(pullImpulse);
        // Keeps 90% of the current velocity, so the grapple adds to any running momentum instead
        // of replacing it.
        entity.m_20256_(entity.m_20184_().m_82490_(0.9D).m_82549_(swingImpulse));
    }

    /**
     * True while a grapple or flow-pull stamp is stored. continueWhipSwing and
     * continueWhipFlowPull set it, and clearWhipGrapple or a new grapple cast removes it.
     */
    public static boolean hasWhipGrappleRuntime(Entity entity) {
        return entity != null && entity.getPersistentData().m_128441_(WHIP_GRAPPLE_STAMP);
    }

    /**
     * Flow whip with no entity: a block hit within recoil range pulls the caster toward it,
     * otherwise the caster lunges forward.
     */
    private static void castWhipRecoil(Entity entity) {
        double range = AuraBalance.get("whip.recoil_range");
        HitResult hit = forgivingWhipBlockHit(entity, range);
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            castWhipRecoilToPoint(entity, hit.m_82450_(), false);
            entity.m_9236_().m_6263_(null, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_,
                    SoundEvents.f_12514_, SoundSource.PLAYERS, 0.72F, 1.25F);
            AuraPhotonHooks.guiltywhipMiss(entity, hit.m_82450_(), true);
            return;
        }
        castWhipRecoilLunge(entity);
    }

    /**
     * Launches the caster toward a point. entityHit chooses the stronger hit-target lift and a
     * near-full velocity reset, while the block path adds a rope pull.
     */
    private static void castWhipRecoilToPoint(Entity entity, Vec3 point, boolean entityHit) {
        Vec3 pull = point.m_82546_(entity.m_20182_());
        Vec3 look = entity.m_20154_().m_82541_();
        // Falls back to the look when the point is on top of the caster, then to +Z when neither
        // has a horizontal part.
        Vec3 dir = pull.m_82556_() <= 1.0E-4D ? look : pull.m_82541_();
        Vec3 horizontal = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D)
            horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D)
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        double strength = AuraBalance.get("whip.recoil_strength") * AuraBalance.get("whip.recoil_hook_multiplier");
        // A block hit keeps 34% of the base lift and half the pitch lift, clamped to [-0.12,
        // 0.52]. For example, base 0.6, dir.y 0.5 and pitch lift 0.4 give 0.204 + 0.1 = 0.304.
        double lift = entityHit ? AuraBalance.get("whip.recoil_lift") : AuraBalance.get("whip.recoil_lift") * 0.34D;
        lift += dir.f_82480_ * AuraBalance.get("whip.recoil_pitch_lift") * (entityHit ? 1.0D : 0.5D);
        if (!entityHit)
            lift = Mth.m_14008_(lift, -0.12D, 0.52D);
        Vec3 velocity = horizontal.m_82541_().m_82490_(strength).m_82520_(0.0D, lift, 0.0D);
        // Keeps 8% of the old velocity on an entity hit and 42% on a block hit.
        entity.m_20256_(entity.m_20184_().m_82490_(entityHit ? 0.08D : 0.42D).m_82549_(velocity));
        entity.f_19864_ = true;
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 4 0 true");
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:shake_light 1 0 true");
        if (entityHit)
            AuraPhotonHooks.guiltywhipMiss(entity, entity.m_20182_(), true);
        else
            continueWhipFlowPull(entity, point);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                entityHit ? SoundEvents.f_12517_ : SoundEvents.f_11932_,
                SoundSource.PLAYERS, entityHit ? 0.65F : 0.7F, entityHit ? 1.1F : 1.35F);
    }

    /**
     * Returns the exact block hit when there is one. Otherwise it returns the closest block hit
     * among eight directions tilted up to block_assist_degrees, and the exact miss if all of those
     * miss too.
     */
    private static HitResult forgivingWhipBlockHit(Entity entity, double range) {
        Vec3 eye = entity.m_146892_();
        Vec3 look = entity.m_20154_().m_82541_();
        HitResult exact = whipBlockHit(entity, eye, look, range);
        if (exact.m_6662_() == HitResult.Type.BLOCK)
            return exact;
        // right is look cross up. It is zero when looking straight up or down, so +X stands in to
        // keep the basis valid.
        Vec3 right = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-4D)
            right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // The assist is clamped to 0..20 degrees and turned into a tangent offset. For example 10
        // degrees gives about 0.176, and 0 degrees skips the extra rays.
        double assist = Mth.m_14008_(AuraBalance.get("whip.block_assist_degrees"), 0.0D, 20.0D);
        double spread = Math.tan(Math.toRadians(assist));
        if (spread <= 1.0E-4D)
            return exact;
        // Four rays go along the right and up axes. Four diagonals use 0.7 of the spread on each
        // axis, which comes to about the same angle.
        Vec3[] offsets = new Vec3[] { look.m_82549_(right.m_82490_(spread)).m_82541_(), look.m_82549_(right.m_82490_(-spread)).m_82541_(),
                look.m_82549_(up.m_82490_(spread)).m_82541_(), look.m_82549_(up.m_82490_(-spread)).m_82541_(),
                look.m_82549_(right.m_82490_(spread * 0.7D)).m_82549_(up.m_82490_(spread * 0.7D)).m_82541_(),
                look.m_82549_(right.m_82490_(-spread * 0.7D)).m_82549_(up.m_82490_(spread * 0.7D)).m_82541_(),
                look.m_82549_(right.m_82490_(spread * 0.7D)).m_82549_(up.m_82490_(-spread * 0.7D)).m_82541_(),
                look.m_82549_(right.m_82490_(-spread * 0.7D)).m_82549_(up.m_82490_(-spread * 0.7D)).m_82541_() };
        HitResult best = exact;
        double bestDist = Double.MAX_VALUE;
        for (Vec3 dir : offsets) {
            HitResult hit = whipBlockHit(entity, eye, dir, range);
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                double dist = eye.m_82557_(hit.m_82450_());
                if (dist < bestDist) {
                    best = hit;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    /**
     * Uses collision shapes and ignores fluids. direction is always normalized by the callers, so
     * range is in blocks.
     */
    private static HitResult whipBlockHit(Entity entity, Vec3 eye, Vec3 direction, double range) {
        return entity.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(direction.m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
    }

    /**
     * Zips the caster to the target over recoil_zip_ticks. Away from a ServerLevel it falls back
     * to a single impulse toward the target's body.
     */
    private static void castWhipRecoilToEntity(Entity entity, LivingEntity target) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            castWhipRecoilToPoint(entity, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D), true);
            return;
        }
        UUID casterId = entity.m_20148_();
        UUID targetId = target.m_20148_();
        int ticks = AuraBalance.getInt("whip.recoil_zip_ticks");
        double speed = AuraBalance.get("whip.recoil_zip_speed");
        double stopDistance = AuraBalance.get("whip.recoil_zip_stop_distance");
        // A one-element array so the queued lambdas can share and update the last destination. If
        // the target dies or unloads, the caster keeps heading for its last known spot.
        Vec3[] lastPull = new Vec3[] { flowWhipDestination(entity, target) };
        // The rope lives 8 ticks longer than the zip so it does not vanish before the last pull.
        spawnWhipRopeToEntity(entity, target, true, ticks + 8);
        for (int delay = 0; delay <= ticks; ++delay) {
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity caster = level.m_8791_(casterId);
                Entity targetEntity = level.m_8791_(targetId);
                if (caster == null || !caster.m_6084_())
                    return;
                Vec3 destination = lastPull[0];
                if (targetEntity instanceof LivingEntity living && living.m_6084_()) {
                    destination = flowWhipDestination(caster, living);
                    lastPull[0] = destination;
                }
                Vec3 pull = destination.m_82546_(caster.m_20182_());
                double distance = pull.m_82553_();
                // Inside stop distance the caster is only slowed to 35% for that tick, and later
                // tasks can still pull again if it drifts out.
                if (distance <= stopDistance) {
                    caster.m_20256_(caster.m_20184_().m_82490_(0.35D));
                    caster.f_19864_ = true;
                    return;
                }
                // Speed grows with distance and is capped. For example distance 10 gives 0.28 +
                // 1.3 = 1.58, and a zip speed of 1.2 limits it to 1.2.
                double pullSpeed = Math.min(speed, 0.28D + distance * 0.13D);
                Vec3 velocity = pull.m_82541_().m_82490_(pullSpeed);
                caster.m_20256_(caster.m_20184_().m_82490_(0.34D).m_82549_(velocity));
                caster.f_19789_ = 0.0F;
                caster.f_19864_ = true;
                ZenmeVioBridge.run(caster, "/effect give @s zenmevio:no_fall_damage 4 0 true");
            });
        }
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 5 0 true");
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:shake_light 1 0 true");
        AuraPhotonHooks.guiltywhipMiss(entity, entity.m_20182_(), true);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12517_, SoundSource.PLAYERS, 0.72F, 1.12F);
    }

    /**
     * Aims 1.2 blocks from the target's feet on the caster's side, raised 12% of the target's
     * height, so the caster stops beside the target instead of inside it.
     */
    private static Vec3 flowWhipDestination(Entity caster, LivingEntity target) {
        Vec3 targetBase = target.m_20182_();
        Vec3 fromTarget = caster.m_20182_().m_82546_(targetBase);
        Vec3 horizontal = new Vec3(fromTarget.f_82479_, 0.0D, fromTarget.f_82481_);
        // If the caster is straight above the target it uses the reverse of the caster's look, and
        // then +Z.
        if (horizontal.m_82556_() < 1.0E-4D) {
            Vec3 look = caster.m_20154_();
            horizontal = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        }
        if (horizontal.m_82556_() < 1.0E-4D)
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        return targetBase.m_82549_(horizontal.m_82541_().m_82490_(1.2D))
                .m_82520_(0.0D, target.m_20206_() * 0.12D, 0.0D);
    }

    /**
     * Lunge for a flow whip that hit nothing. The rope shows for 12 ticks to a point 4.5 blocks
     * ahead, and stamp 0 ties it to no grapple.
     */
    private static void castWhipRecoilLunge(Entity entity) {
        Vec3 look = entity.m_20154_().m_82541_();
        spawnWhipRopeToPoint(entity, entity.m_20182_().m_82549_(look.m_82490_(4.5D)), true, 12, 0L);
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D)
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 velocity = horizontal.m_82541_().m_82490_(AuraBalance.get("whip.recoil_miss_forward"))
                .m_82520_(0.0D, AuraBalance.get("whip.recoil_miss_lift"), 0.0D);
        // Keeps 36% of the old velocity and adds a flat forward push plus lift, ignoring pitch.
        entity.m_20256_(entity.m_20184_().m_82490_(0.36D).m_82549_(velocity));
        entity.f_19864_ = true;
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 4 0 true");
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:shake_light 1 0 true");
        AuraPhotonHooks.guiltywhipMiss(entity, entity.m_20182_().m_82549_(look.m_82490_(2.0D)), true);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11932_, SoundSource.PLAYERS, 0.7F, 1.35F);
    }

    /**
     * Pins a Vita target with tasks every 4 ticks up to pressure_ticks. A hold phase drives it
     * down hard, then a release phase eases the pin off.
     */
    private static void castVitaPressure(Entity caster, LivingEntity target, double areaMultiplier) {
        if (!(caster.m_9236_() instanceof ServerLevel level))
            return;
        UUID casterId = caster.m_20148_();
        UUID targetId = target.m_20148_();
        int pressureTicks = AuraBalance.getInt("vita.pressure_ticks");
        // The hold lasts a quarter of pressure_ticks, clamped to 1..20. For example pressure_ticks
        // 60 gives a hold of 15, so the tasks at ticks 0, 4, 8 and 12 are in the hold.
        int holdTicks = Math.min(20, Math.max(1, pressureTicks / 4));
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215772_,
                SoundSource.PLAYERS, 0.8F, 0.45F);
        for (int delay = 0; delay <= pressureTicks; delay += 4) {
            int tick = delay;
            // Each task runs one tick after its nominal tick, so the first pressure lands after
            // the initial crush velocity set in execute.
            AuraMonsterMod.queueServerWork(delay + 1, () -> {
                Entity vitaCaster = level.m_8791_(casterId);
                Entity entity = level.m_8791_(targetId);
                if (vitaCaster == null || !vitaCaster.m_6084_() || !(entity instanceof LivingEntity living) || !living.m_6084_())
                    return;
                // After the hold, pull ramps from 0 to 1. With 60 and 15 at tick 40, pull = 25/45
                // ≈ 0.556, horizontal ≈ 0.649, vertical damp ≈ 0.651 and down = -0.45 * 0.444 ≈
                // -0.2.
                double pull = tick <= holdTicks ? 0.0D
                        : Math.min(1.0D, (tick - holdTicks) / (double) Math.max(1, pressureTicks - holdTicks));
                double horizontal = tick <= holdTicks ? 0.18D : 0.26D + pull * 0.7D;
                double verticalDamp = tick <= holdTicks ? 0.08D : 0.34D + pull * 0.56D;
                // During the hold the downward push weakens slightly each tick, -1.45 at tick 0
                // and about -1.23 at tick 12. Every phase is scaled by the area multiplier.
                double down = tick <= holdTicks ? -1.45D + tick * 0.018D : -0.45D * (1.0D - pull);
                down *= areaMultiplier;
                living.m_20256_(living.m_20184_().m_82542_(horizontal, verticalDamp, horizontal)
                        .m_82520_(0.0D, down, 0.0D));
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;
                // Slowness is reapplied every 4 ticks for 14 ticks at a strength that falls in
                // steps, 5 before tick 24, 2 before 52, then 0, so it fades as the pin releases.
                int amplifier = tick < 24 ? 5 : (tick < 52 ? 2 : 0);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, amplifier,
                        false, false, true));
                if (tick < 44)
                    ZenmeVioBridge.run(living, "/effect give @s zenmevio:shake_light 1 0 true");
                AuraPhotonHooks.vitaTick(vitaCaster, living, tick);
            });
        }
    }

    /**
     * Collects Vita victims within radius of the center's feet. The box search is narrowed by an
     * exact sphere test and skips the caster, helper entities, owned entities and sealed entities.
     */
    private static List<LivingEntity> vitaTargets(Entity caster, LivingEntity center) {
        double radius = AuraBalance.get("vita.radius");
        // A radius of 0 or less, or a non-server level, gives only the center.
        if (radius <= 0.0D || !(center.m_9236_() instanceof ServerLevel level))
            return List.of(center);
        Vec3 origin = center.m_20182_();
        AABB box = center.m_20191_().m_82400_(radius);
        return level.m_6443_(LivingEntity.class, box, living -> living.m_6084_()
                && living != caster
                && !TargetingHelper.isAuraHelperEntity(living)
                && !TargetingHelper.isOwnedBy(living, caster)
                && !TargetingHelper.isOlShamakSealed(living)
                && living.m_20182_().m_82557_(origin) <= radius * radius);
    }

    /**
     * The same filters as vitaTargets but around any point, used for the self-Vita landing. Here a
     * radius of 0 or less gives an empty list.
     */
    private static List<LivingEntity> vitaTargetsAt(Entity caster, Vec3 origin, double radius) {
        if (radius <= 0.0D || !(caster.m_9236_() instanceof ServerLevel level))
            return List.of();
        AABB box = new AABB(origin, origin).m_82400_(radius);
        return level.m_6443_(LivingEntity.class, box, living -> living.m_6084_()
                && living != caster
                && !TargetingHelper.isAuraHelperEntity(living)
                && !TargetingHelper.isOwnedBy(living, caster)
                && !TargetingHelper.isOlShamakSealed(living)
                && living.m_20182_().m_82557_(origin) <= radius * radius);
    }

    /**
     * Lists entities in the Murak sphere. In a self cast the caster is allowed and the owner check
     * skips the caster, while otherwise the caster is left out.
     */
    private static List<LivingEntity> murakTargets(Entity caster, LivingEntity center) {
        double radius = AuraBalance.get("murak.radius");
        if (radius <= 0.0D || !(center.m_9236_() instanceof ServerLevel level))
            return List.of(center);
        Vec3 origin = center.m_20182_();
        AABB box = new AABB(origin, origin).m_82400_(radius);
        boolean selfMurak = center == caster;
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, box, living -> living.m_6084_()
                && (selfMurak || living != caster)
                && !TargetingHelper.isAuraHelperEntity(living)
                && (living == caster || !TargetingHelper.isOwnedBy(living, caster))
                && !TargetingHelper.isOlShamakSealed(living)
                && living.m_20182_().m_82557_(origin) <= radius * radius);
        // Compares by UUID and puts the center first when the filter dropped it, so the chosen
        // target is always lifted.
        if (entities.stream().noneMatch(living -> living.m_20148_().equals(center.m_20148_()))) {
            List<LivingEntity> fixed = new ArrayList<>(entities);
            fixed.add(0, center);
            return fixed;
        }
        return entities;
    }

    /**
     * Each target after the first lowers the multiplier by the penalty, with a floor of 0.25 and a
     * ceiling of 1. 5 targets at 0.15 give 0.4, 10 targets give 0.25, and a negative penalty
     * counts as 0.
     */
    private static double areaMultiplier(int targetCount, double penaltyPerExtra) {
        int extra = Math.max(0, targetCount - 1);
        return Math.max(0.25D, Math.min(1.0D, 1.0D - extra * Math.max(0.0D, penaltyPerExtra)));
    }

    /**
     * Chant stacks cut the per-target falloff. 2 stacks at 0.25 each halve the penalty, and a
     * reduction of 1 or more removes it so the multiplier is 1.
     */
    private static double murakAreaMultiplier(Entity caster, int targetCount) {
        double penalty = AuraBalance.get("murak.aoe_falloff_per_extra");
        double reduction = AuraScaling.chantStacks(caster) * AuraBalance.get("murak.chant_aoe_falloff_reduction");
        return areaMultiplier(targetCount, penalty * Math.max(0.0D, 1.0D - reduction));
    }

    /**
     * Only players are weakened by crowding. Mobs use the configured mob lift multiplier, clamped
     * to at least 0.
     */
    private static double murakTargetMultiplier(LivingEntity target, double areaMultiplier) {
        if (target instanceof Player)
            return areaMultiplier;
        return Math.max(0.0D, AuraBalance.get("murak.mob_lift_multiplier"));
    }

    /**
     * Damage falloff likewise applies to players only, and mobs take full Murak damage.
     */
    private static double murakDamageMultiplier(LivingEntity target, double areaMultiplier) {
        if (target instanceof Player)
            return areaMultiplier;
        return 1.0D;
    }

    /**
     * For example damage 12 with a scale of 2 gives ceil(24) = 24 extra ticks, capped at
     * cooldown_max_extra, and added to the base cooldown.
     */
    private static int vitaCooldown(double damage) {
        int extra = (int) Math.ceil(Math.max(0.0D, damage) * AuraBalance.get("vita.cooldown_damage_scale"));
        extra = Math.min(extra, AuraBalance.getInt("vita.cooldown_max_extra"));
        return AuraBalance.getInt("vita.cooldown") + extra;
    }

    /**
     * Per-tick upkeep for a caster under self-Murak. It handles sneak descent for players and
     * recovery after a projectile knock-down, and clears every tag once the active time passes.
     */
    public static void tickSelfMurak(LivingEntity living) {
        if (living == null || living.m_9236_().m_5776_() || !(living.m_9236_() instanceof ServerLevel level))
            return;
        long now = level.m_46467_();
        long activeUntil = living.getPersistentData().m_128454_(SELF_MURAK_ACTIVE_UNTIL);
        // A missing tag reads as 0, so entities that never cast self-Murak take this path and get
        // their tags cleared.
        if (activeUntil <= now) {
            clearSelfMurakTags(living);
            return;
        }
        if (living instanceof Player player) {
            boolean descentArmed = living.getPersistentData().m_128471_(SELF_MURAK_DESCENT_ARMED);
            // Self-Murak is cast while sneaking. Descent is armed only once the player lets go of
            // sneak, so the sneak from the cast does not start an instant descent.
            if (!descentArmed) {
                if (!player.m_6144_())
                    living.getPersistentData().m_128379_(SELF_MURAK_DESCENT_ARMED, true);
            } else if (player.m_6144_()) {
                // While sneak is held after arming, levitation is removed and vertical speed is
                // forced to at least -0.12 down. The tick returns early, so knock-down recovery
                // waits.
                living.getPersistentData().m_128379_(SELF_MURAK_DESCENDING, true);
                living.m_21195_(MobEffects.f_19620_);
                Vec3 vel = living.m_20184_();
                living.m_20334_(vel.f_82479_, Math.min(-0.12D, vel.f_82480_), vel.f_82481_);
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;
                return;
            } else if (living.getPersistentData().m_128471_(SELF_MURAK_DESCENDING)) {
                living.getPersistentData().m_128473_(SELF_MURAK_DESCENDING);
                int remaining = (int) Math.max(1L, activeUntil - now);
                int amplifier = Math.max(0, living.getPersistentData().m_128451_(SELF_MURAK_AMPLIFIER));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, remaining, amplifier,
                        false, murakLevitationParticles(), true));
                Vec3 vel = living.m_20184_();
                living.m_20334_(vel.f_82479_, Math.max(0.04D, vel.f_82480_), vel.f_82481_);
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;
            }
        }
        long recoverUntil = living.getPersistentData().m_128454_(SELF_MURAK_RECOVER_UNTIL);
        // No knock-down is pending when the recover tag is missing.
        if (recoverUntil <= 0L)
            return;
        double targetY = living.getPersistentData().m_128459_(SELF_MURAK_DROP_TARGET_Y);
        // While still above the drop target, airborne and inside the recovery window, only fall
        // distance is reset and the drop goes on.
        if (living.m_20186_() > targetY && !living.m_20096_() && now < recoverUntil) {
            living.f_19789_ = 0.0F;
            return;
        }
        int remaining = (int) Math.max(1L, activeUntil - now);
        int amplifier = Math.max(0, living.getPersistentData().m_128451_(SELF_MURAK_AMPLIFIER));
        // Once any of those ends, levitation returns for the time left and the knock-down tags are
        // cleared, so later hits can start a new drop. Horizontal speed is damped to 65%.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, remaining, amplifier,
                false, murakLevitationParticles(), true));
        living.getPersistentData().m_128473_(SELF_MURAK_DROP_TARGET_Y);
        living.getPersistentData().m_128473_(SELF_MURAK_RECOVER_UNTIL);
        living.getPersistentData().m_128473_(SELF_MURAK_SUPPRESS_UNTIL);
        Vec3 vel = living.m_20184_();
        living.m_20334_(vel.f_82479_ * 0.65D, Math.max(0.04D, vel.f_82480_), vel.f_82481_ * 0.65D);
        living.f_19789_ = 0.0F;
        living.f_19864_ = true;
    }

    /**
     * Called on a projectile hit to drop a levitating self-Murak caster part of the way down. It
     * returns true only when a drop was applied.
     */
    public static boolean knockSelfMurakDown(LivingEntity living) {
        if (living == null || living.m_9236_().m_5776_() || !(living.m_9236_() instanceof ServerLevel level))
            return false;
        long now = level.m_46467_();
        long activeUntil = living.getPersistentData().m_128454_(SELF_MURAK_ACTIVE_UNTIL);
        if (activeUntil <= now)
            return false;
        long nextProjectileHit = living.getPersistentData().m_128454_(SELF_MURAK_NEXT_PROJECTILE_HIT);
        // The next-hit tag rate-limits knock-downs, so repeated hits within the cooldown do
        // nothing.
        if (nextProjectileHit > now)
            return false;
        double height = heightAboveGround(living);
        if (height < AuraBalance.get("murak.self_projectile_min_height"))
            return false;
        // Drop distance is a fraction of the height, clamped to [min, max] and then to height -
        // 0.75 so the caster stays above ground. Height 10, fraction 0.4, min 1 and max 3 give 3.
        double dropFraction = Mth.m_14008_(AuraBalance.get("murak.self_projectile_drop_fraction"), 0.0D, 1.0D);
        double drop = height * dropFraction;
        double minDrop = Math.max(0.0D, AuraBalance.get("murak.self_projectile_min_drop"));
        double maxDrop = Math.max(minDrop, AuraBalance.get("murak.self_projectile_max_drop"));
        drop = Mth.m_14008_(drop, minDrop, maxDrop);
        drop = Math.min(drop, Math.max(0.0D, height - 0.75D));
        if (drop <= 0.05D)
            return false;
        int recoverTicks = Math.max(1, AuraBalance.getInt("murak.self_projectile_recover_ticks"));
        // Falling speed grows with the drop and is clamped to the configured band.
        double downVelocity = Mth.m_14008_(drop * AuraBalance.get("murak.self_projectile_down_velocity"),
                AuraBalance.get("murak.self_projectile_min_down_velocity"),
                AuraBalance.get("murak.self_projectile_max_down_velocity"));
        long recoverUntil = now + recoverTicks;
        living.m_21195_(MobEffects.f_19620_);
        living.getPersistentData().m_128347_(SELF_MURAK_DROP_TARGET_Y, living.m_20186_() - drop);
        living.getPersistentData().m_128356_(SELF_MURAK_RECOVER_UNTIL, recoverUntil);
        // The suppress tag stops the queued castMurakLift tasks from giving back levitation or
        // upward pushes during the drop.
        living.getPersistentData().m_128356_(SELF_MURAK_SUPPRESS_UNTIL, recoverUntil);
        living.getPersistentData().m_128356_(SELF_MURAK_NEXT_PROJECTILE_HIT,
                now + Math.max(0, AuraBalance.getInt("murak.self_projectile_hit_cooldown_ticks")));
        Vec3 vel = living.m_20184_();
        living.m_20334_(vel.f_82479_ * 0.45D, -downVelocity, vel.f_82481_ * 0.45D);
        living.f_19789_ = 0.0F;
        living.f_19864_ = true;
        return true;
    }

    /**
     * Lets a targeted player who sneaks while a shift-counter window is open damp upward speed, by
     * multiplying rising vertical speed by the clamped multiplier. For example 0.5 with 0.3
     * becomes 0.15.
     */
    public static void tickMurakShiftCounter(LivingEntity living) {
        if (!(living instanceof Player player) || living.m_9236_().m_5776_()
                || !(living.m_9236_() instanceof ServerLevel level))
            return;
        long until = player.getPersistentData().m_128454_(MURAK_SHIFT_COUNTER_UNTIL);
        if (until <= 0L)
            return;
        // Removes an expired window so later ticks return at once on the missing tag.
        if (until <= level.m_46467_()) {
            player.getPersistentData().m_128473_(MURAK_SHIFT_COUNTER_UNTIL);
            return;
        }
        if (!player.m_6144_())
            return;
        double multiplier = Mth.m_14008_(AuraBalance.get("murak.shift_counter_multiplier"), 0.0D, 1.0D);
        Vec3 vel = player.m_20184_();
        // Only rising motion is scaled, and falling is left alone.
        if (vel.f_82480_ <= 0.0D)
            return;
        player.m_20334_(vel.f_82479_, vel.f_82480_ * multiplier, vel.f_82481_);
        player.f_19864_ = true;
    }

    /**
     * Starts a self-Murak window of at least 1 tick and wipes any knock-down or descent state left
     * from an earlier cast.
     */
    private static void markSelfMurak(LivingEntity target, ServerLevel level, int ticks, int amplifier) {
        target.getPersistentData().m_128356_(SELF_MURAK_ACTIVE_UNTIL, level.m_46467_() + Math.max(1, ticks));
        target.getPersistentData().m_128405_(SELF_MURAK_AMPLIFIER, Math.max(0, amplifier));
        target.getPersistentData().m_128473_(SELF_MURAK_DROP_TARGET_Y);
        target.getPersistentData().m_128473_(SELF_MURAK_RECOVER_UNTIL);
        target.getPersistentData().m_128473_(SELF_MURAK_SUPPRESS_UNTIL);
        target.getPersistentData().m_128473_(SELF_MURAK_NEXT_PROJECTILE_HIT);
        target.getPersistentData().m_128473_(SELF_MURAK_DESCENT_ARMED);
        target.getPersistentData().m_128473_(SELF_MURAK_DESCENDING);
    }

    private static void clearSelfMurakTags(LivingEntity target) {
        target.getPersistentData().m_128473_(SELF_MURAK_ACTIVE_UNTIL);
        target.getPersistentData().m_128473_(SELF_MURAK_AMPLIFIER);
        target.getPersistentData().m_128473_(SELF_MURAK_DROP_TARGET_Y);
        target.getPersistentData().m_128473_(SELF_MURAK_RECOVER_UNTIL);
        target.getPersistentData().m_128473_(SELF_MURAK_SUPPRESS_UNTIL);
        target.getPersistentData().m_128473_(SELF_MURAK_NEXT_PROJECTILE_HIT);
        target.getPersistentData().m_128473_(SELF_MURAK_DESCENT_ARMED);
        target.getPersistentData().m_128473_(SELF_MURAK_DESCENDING);
    }

    /**
     * Stores a boolean as a number, where 0.5 or more turns on levitation particles.
     */
    private static boolean murakLevitationParticles() {
        return AuraBalance.get("murak.show_levitation_particles") >= 0.5D;
    }

    /**
     * Applies Murak levitation and a ramped upward push to one target. areaMultiplier is the
     * per-target multiplier from execute, which for mobs is the mob lift multiplier.
     */
    private static void castMurakLift(Entity caster, LivingEntity target, double areaMultiplier) {
        if (!(caster.m_9236_() instanceof ServerLevel level))
            return;
        UUID casterId = caster.m_20148_();
        UUID targetId = target.m_20148_();
        boolean selfMurak = target == caster;
        int liftDelay = AuraBalance.getInt("murak.lift_delay_ticks");
        // Fewer targets mean a longer ramp and longer levitation. The ramp never drops below 1
        // tick.
        int rampTicks = Math.max(1, (int) Math.round(AuraBalance.getInt("murak.ramp_ticks") * areaMultiplier));
        String durationKey = target == caster ? "murak.levitation_ticks" : "murak.target_levitation_ticks";
        int chantStacks = AuraScaling.chantStacks(caster);
        int maxChantStacks = AuraScaling.MAX_CHANT_STACKS;
        // Levitation length grows with chant stacks. Duration 100, area 0.6, 3 of 5 stacks and a
        // bonus of 0.5 give a multiplier of 1.3 and round(100 * 0.6 * 1.3) = 78 ticks.
        double chantRatio = Math.min(1.0D, Math.max(0.0D, chantStacks / (double) maxChantStacks));
        double durationMultiplier = 1.0D + chantRatio * AuraBalance.get("murak.chant_duration_bonus_multiplier");
        int levitationTicks = Math.max(1,
                (int) Math.round(AuraBalance.getInt(durationKey) * areaMultiplier * durationMultiplier));
        int levitationAmplifier = Math.max(0,
                AuraBalance.getInt("murak.levitation_amplifier")
                        + chantStacks * AuraBalance.getInt("murak.chant_levitation_amplifier_bonus"));
        // The tracked window covers the delay, ramp and levitation plus 12 ticks of margin.
        if (selfMurak)
            markSelfMurak(target, level, liftDelay + rampTicks + levitationTicks + 12, levitationAmplifier);
        else if (target instanceof Player) {
            int counterTicks = liftDelay + rampTicks + levitationTicks + 12;
            // Targeted players get a shift-counter window only below max chant stacks. At max
            // stacks any window is removed, and the client packet then carries 0 ticks.
            if (chantStacks < maxChantStacks)
                target.getPersistentData().m_128356_(MURAK_SHIFT_COUNTER_UNTIL,
                        level.m_46467_() + counterTicks);
            else
                target.getPersistentData().m_128473_(MURAK_SHIFT_COUNTER_UNTIL);
            if (target instanceof ServerPlayer serverPlayer)
                AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new MurakShiftCounterMessage(chantStacks < maxChantStacks ? counterTicks : 0,
                                (float) Mth.m_14008_(AuraBalance.get("murak.shift_counter_multiplier"), 0.0D, 1.0D)));
        }
        // Levitation starts after lift_delay_ticks. A self cast skips it while a projectile
        // knock-down is suppressing lift.
        AuraMonsterMod.queueServerWork(liftDelay, () -> {
            Entity entityNow = level.m_8791_(targetId);
            if (entityNow instanceof LivingEntity living && living.m_6084_()) {
                if (selfMurak && living.getPersistentData().m_128454_(SELF_MURAK_SUPPRESS_UNTIL) > level.m_46467_())
                    return;
                living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, levitationTicks,
                        levitationAmplifier, false, murakLevitationParticles(), true));
            }
        });
        // Tasks every 3 ticks from the delay to the end of the ramp. Speed goes linearly from
        // start to end velocity, so start 0.2, end 0.6 and ramp 12 give 0.4 at liftDelay + 6.
        for (int delay = liftDelay; delay <= liftDelay + rampTicks; delay += 3) {
            int tick = delay;
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity caster2 = level.m_8791_(casterId);
                Entity entity = level.m_8791_(targetId);
                if (caster2 == null || !caster2.m_6084_() || !(entity instanceof LivingEntity living) || !living.m_6084_())
                    return;
                if (selfMurak && living.getPersistentData().m_128454_(SELF_MURAK_SUPPRESS_UNTIL) > level.m_46467_())
                    return;
                double progress = Math.min(1.0D, (tick - liftDelay) / (double) Math.max(1, rampTicks));
                double up = AuraBalance.get("murak.lift_start_velocity") + progress
                        * (AuraBalance.get("murak.lift_end_velocity") - AuraBalance.get("murak.lift_start_velocity"));
                up *= areaMultiplier;
                // A sneaking player inside a shift-counter window has each push scaled by the
                // clamped multiplier.
                if (living instanceof Player player && player.m_6144_()
                        && player.getPersistentData().m_128454_(MURAK_SHIFT_COUNTER_UNTIL) > level.m_46467_()) {
                    double counter = Mth.m_14008_(AuraBalance.get("murak.shift_counter_multiplier"), 0.0D, 1.0D);
                    up *= counter;
                }
                // Keeps 58% of horizontal speed and only 6% of vertical, so the push sets the
                // climb rate instead of stacking.
                living.m_20256_(living.m_20184_().m_82542_(0.58D, 0.06D, 0.58D).m_82520_(0.0D, up, 0.0D));
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;
                AuraPhotonHooks.murakTick(caster2, living, tick);
            });
        }
    }

    /**
     * Base damage plus a fall bonus that is capped. For example base 4, 0.5 per block and cap 10
     * at height 30 give 4 + min(10, 15) = 14.
     */
    private static double vitaDamage(double fallHeight) {
        return AuraBalance.get("vita.base_damage")
                + Math.min(AuraBalance.get("vita.fall_damage_cap"),
                        fallHeight * AuraBalance.get("vita.fall_damage_per_block"));
    }

    /**
     * A point 0.35 blocks above the target's head, used as the center of the area effect.
     */
    private static Vec3 vitaVisualPoint(LivingEntity target) {
        if (target == null)
            return Vec3.f_82478_;
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.35D, 0.0D);
    }

    /**
     * Casts a ray 96 blocks straight down from the feet, stopping at collision shapes, and returns
     * the drop to the first block hit.
     */
    private static double heightAboveGround(LivingEntity living) {
        Vec3 start = living.m_20182_();
        Vec3 end = start.m_82492_(0.0D, 96.0D, 0.0D);
        HitResult hit = living.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, living));
        if (hit.m_6662_() != HitResult.Type.MISS)
            return Math.max(0.0D, start.f_82480_ - hit.m_82450_().f_82480_);
        // A miss means no ground within 96 blocks. It returns at least 96, or enough height to
        // reach the damage cap, so vitaDamage gets the full fall bonus.
        double perBlock = Math.max(0.001D, AuraBalance.get("vita.fall_damage_per_block"));
        return Math.max(96.0D, AuraBalance.get("vita.fall_damage_cap") / perBlock + 1.0D);
    }

    /**
     * Drags the target toward a point in front of the caster for pull_ticks. Turning the camera
     * between ticks flicks the target sideways.
     */
    private static void castGuiltywhipPull(Entity caster, LivingEntity target) {
        if (!(caster.m_9236_() instanceof ServerLevel level))
            return;
        UUID casterId = caster.m_20148_();
        UUID targetId = target.m_20148_();
        // Holds the caster's look from the previous task, so each tick can measure how far the
        // camera moved.
        Vec3[] lastLook = new Vec3[] { caster.m_20154_().m_82541_() };
        spawnWhipRopeToEntity(caster, target, false, AuraBalance.getInt("whip.pull_ticks") + 8);
        for (int delay = 1; delay <= AuraBalance.getInt("whip.pull_ticks"); ++delay) {
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity caster2 = level.m_8791_(casterId);
                Entity entity = level.m_8791_(targetId);
                if (caster2 == null || !caster2.m_6084_() || !(entity instanceof LivingEntity living) || !living.m_6084_())
                    return;
                // A target that becomes bound mid-pull is left alone for that tick.
                if (TargetingHelper.isUlMinyaBound(living))
                    return;
                Vec3 look = caster2.m_20154_().m_82541_();
                Vec3 flick = look.m_82546_(lastLook[0]);
                lastLook[0] = look;
                // The flick grows with the change in look, capped at 1.35 before strength scaling.
                // The pull point is moved 4.25 * power along that change.
                double flickPower = Math.min(1.35D, flick.m_82553_() * 9.0D) * AuraBalance.get("whip.flick_strength");
                Vec3 flickOffset = flick.m_82556_() > 4.0E-4D ? flick.m_82541_().m_82490_(4.25D * flickPower) : Vec3.f_82478_;
                Vec3 pullPoint = baseWhipPullPoint(caster2, look, flickOffset);
                Vec3 pull = pullPoint.m_82546_(living.m_20182_());
                if (pull.m_82556_() <= 1.0E-4D)
                    return;
                Vec3 baseStop = baseWhipPullPoint(caster2, look, Vec3.f_82478_);
                double stopDistance = AuraBalance.get("whip.pull_stop_distance");
                // Stopping is measured from the unflicked point, so a flick cannot hold a target
                // that has already arrived.
                if (living.m_20182_().m_82557_(baseStop) <= stopDistance * stopDistance) {
                    living.m_20256_(living.m_20184_().m_82490_(0.35D));
                    living.f_19864_ = true;
                    return;
                }
                // The step is at least pull_strength, grows with distance and is capped by zip
                // speed. Distance 8 gives 0.34 + 1.76 = 2.1, which a zip speed of 1.5 cuts to 1.5.
                double zipStep = Math.min(AuraBalance.get("whip.pull_zip_speed"),
                        Math.max(AuraBalance.get("whip.pull_strength"), 0.34D + pull.m_82553_() * 0.22D));
                Vec3 flickVelocity = flickOffset.m_82556_() > 1.0E-4D ? flickOffset.m_82541_().m_82490_(0.65D * flickPower)
                        : Vec3.f_82478_;
                Vec3 pullVelocity = pull.m_82541_().m_82490_(zipStep);
                // The target keeps 18% of its own velocity, so the pull mostly replaces its
                // motion.
                living.m_20256_(living.m_20184_().m_82490_(0.18D).m_82549_(pullVelocity)
                        .m_82549_(flickVelocity));
                living.f_19864_ = true;
            });
        }
        // After the last pull task the target gets movement_stun for whip.stun_seconds, at least
        // 1, with amplifier 1.
        AuraMonsterMod.queueServerWork(AuraBalance.getInt("whip.pull_ticks") + 1, () -> {
            Entity entity = level.m_8791_(targetId);
            if (entity instanceof LivingEntity living && living.m_6084_())
                ZenmeVioBridge.run(living, "/effect give @s zenmevio:movement_stun "
                        + Math.max(1, AuraBalance.getInt("whip.stun_seconds")) + " 1 true");
        });
    }

    /**
     * A point 1.2 blocks ahead of the caster horizontally, plus the flick offset, at 16% of the
     * caster's height. A vertical look falls back to yaw for the forward direction.
     */
    private static Vec3 baseWhipPullPoint(Entity caster, Vec3 look, Vec3 flickOffset) {
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            double yaw = Math.toRadians(caster.m_146908_());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        return caster.m_20182_().m_82549_(horizontal.m_82541_().m_82490_(1.2D))
                .m_82549_(flickOffset)
                .m_82520_(0.0D, caster.m_20206_() * 0.16D, 0.0D);
    }

    /**
     * Waits up to 140 ticks, checking every 2, for a crushed target to land, and then deals the
     * stored damage once.
     */
    private static void watchVitaCrash(Entity caster, LivingEntity target, double expectedFallHeight,
            double damage) {
        if (!(caster.m_9236_() instanceof ServerLevel level))
            return;
        UUID casterId = caster.m_20148_();
        UUID targetId = target.m_20148_();
        long crashStamp = level.m_46467_();
        // Storing the cast time on the target lets a newer Vita cast overwrite it, which stops
        // this watcher and avoids a double hit.
        target.getPersistentData().m_128356_("AuraVitaCrashStamp", crashStamp);
        for (int delay = 2; delay <= 140; delay += 2) {
            AuraMonsterMod.queueServerWork(delay, () -> {
                        Entity entity = level.m_8791_(targetId);
                        if (!(entity instanceof LivingEntity living) || !living.m_6084_())
                            return;
                        if (living.getPersistentData().m_128454_("AuraVitaCrashStamp") != crashStamp)
                            return;
                        // Keeps waiting until the target is on the ground or its collision flag is
                        // set. A target that never lands in the window takes no crash damage.
                        if (!living.m_20096_() && !living.f_19863_)
                            return;
                        living.getPersistentData().m_128473_("AuraVitaCrashStamp");
                        Entity caster2 = level.m_8791_(casterId);
                        // Scales from the live caster when it is loaded and from the captured
                        // caster otherwise.
                        Entity scalingSource = caster2 == null ? caster : caster2;
                        ZenmeVioBridge.dealInnate(scalingSource, living, damage);
                        // The shockwave and crash visuals need the fall height measured at cast
                        // time to reach shockwave_min_fall.
                        if (expectedFallHeight >= AuraBalance.get("vita.shockwave_min_fall")) {
                            AuraMonsterVfx.vitaBlockShockwave(
                                    caster2 == null ? living : caster2, living, expectedFallHeight);
                            AuraPhotonHooks.vitaCrash(
                                    caster2 == null ? living : caster2, living, expectedFallHeight);
                        }
                        level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.55F);
                        level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                                SoundEvents.f_11668_, SoundSource.PLAYERS, 1.45F, 0.38F);
                        level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                                SoundEvents.f_215778_, SoundSource.PLAYERS, 1.05F, 0.45F);
                        ZenmeVioBridge.run(living, "/effect give @s zenmevio:shake_heavy 1 0 true");
                    });
        }
    }

    /**
     * Runs a rope-constrained swing toward a block anchor. It records stamp, slot and rope length
     * on the caster, then runs one task per tick for grapple_ticks.
     */
    private static void continueWhipSwing(Entity caster, Vec3 anchor) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || anchor == null)
            return;
        UUID casterId = caster.m_20148_();
        int ticks = AuraBalance.getInt("whip.grapple_ticks");
        long stamp = level.m_46467_();
        int slot = heldWhipSlot(caster);
        // The starting rope length is the eye-to-anchor distance plus slack, at least 1.
        double ropeLength = Math.max(1.0D, anchor.m_82554_(caster.m_146892_()) + AuraBalance.get("whip.swing_slack"));
        caster.getPersistentData().m_128356_(WHIP_GRAPPLE_STAMP, stamp);
        caster.getPersistentData().m_128405_(WHIP_GRAPPLE_SLOT, slot);
        caster.getPersistentData().m_128347_(WHIP_GRAPPLE_LENGTH, ropeLength);
        spawnWhipRopeToPoint(caster, anchor, false, ticks, stamp);
        for (int delay = 1; delay <= ticks; ++delay) {
            int tick = delay;
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity entity = level.m_8791_(casterId);
                if (entity == null || !entity.m_6084_())
                    return;
                // Letting go of the ability mid-swing gives a release boost and ends the grapple.
                if (!whipGrappleHeld(entity, stamp)) {
                    releaseWhipGrapple(entity, stamp);
                    return;
                }
                Vec3 pull = anchor.m_82546_(entity.m_146892_());
                // Getting within about 0.47 blocks of the anchor ends the grapple without a boost.
                if (pull.m_82556_() < 0.22D) {
                    clearWhipGrapple(entity, stamp);
                    return;
                }
                double distance = pull.m_82553_();
                Vec3 ropeDir = pull.m_82541_();
                Vec3 velocity = entity.m_20184_();
                // radial is the speed along the rope, and a positive value means moving toward the
                // anchor.
                double radial = velocity.m_82526_(ropeDir);
                boolean reeling = whipReeling(entity);
                double maxRope = adjustWhipRopeLength(entity);
                // stretch is how far past the allowed length the caster is. It is 0 while the rope
                // is slack.
                double stretch = Math.max(0.0D, distance - maxRope);
                Vec3 tangentVelocity = velocity.m_82546_(ropeDir.m_82490_(radial));
                double groundTangentRetain = entity.m_20096_() ? 1.0D : 1.014D;
                if (stretch > 0.0D) {
                    // When stretched, the caster is pulled in at least stretch * 0.055 and at most
                    // the constraint velocity. Stretch 2 gives 0.11, and reeling can raise it up
                    // to the reel pull velocity.
                    double correction = Math.min(AuraBalance.get("whip.swing_constraint_velocity"), stretch * 0.055D);
                    if (reeling)
                        correction = Math.max(correction, Math.min(AuraBalance.get("whip.reel_pull_velocity"),
                                stretch * 0.09D + AuraBalance.get("whip.reel_speed") * 0.35D));
                    radial = Math.max(radial, correction);
                    groundTangentRetain = entity.m_20096_() ? 1.0D : 1.014D;
                } else if (distance >= maxRope - 0.08D && radial < 0.0D)
                    radial = 0.0D;
                // In the air, sideways speed is multiplied by 1.014 each tick, so a swing builds
                // up instead of dying out.
                if (!entity.m_20096_())
                    tangentVelocity = tangentVelocity.m_82490_(groundTangentRetain);
                Vec3 gravity = new Vec3(0.0D, -0.08D, 0.0D);
                // Only the part of gravity across the rope is kept, which drives the pendulum. The
                // weight grows from 0.22 to 0.46 as the anchor rises above eye level.
                Vec3 tangentGravity = gravity.m_82546_(ropeDir.m_82490_(gravity.m_82526_(ropeDir)));
                double heightRatio = Mth.m_14008_((anchor.f_82480_ - entity.m_20188_())
                        / Math.max(1.0D, AuraBalance.get("whip.grapple_height_cap")), 0.0D, 1.0D);
                Vec3 swingVelocity = tangentGravity.m_82490_(0.22D + heightRatio * 0.24D)
                        .m_82549_(swingInput(entity, ropeDir, maxRope));
                swingVelocity = swingVelocity.m_82520_(0.0D,
                        Math.max(0.0D, ropeDir.f_82480_) * AuraBalance.get("whip.grapple_lift") * 0.015D, 0.0D);
                // A jump assist over the first 12 ticks, fading linearly (tick 1 gets 12/13 of
                // it), helps the caster leave the ground toward a high anchor.
                if (tick <= 12 && heightRatio > 0.0D)
                    swingVelocity = swingVelocity.m_82520_(0.0D,
                            AuraBalance.get("whip.grapple_jump_assist") * heightRatio * (1.0D - tick / 13.0D),
                            0.0D);
                if (velocity.f_82480_ > 0.04D && heightRatio > 0.0D)
                    swingVelocity = swingVelocity.m_82520_(0.0D,
                            AuraBalance.get("whip.grapple_jump_assist") * heightRatio * 0.55D, 0.0D);
                // Damping scales the rope-shaped velocity only. Swing forces are added after it,
                // so input and gravity stay at full strength.
                double ropeRetain = entity.m_20096_() ? 1.0D : 0.99D;
                Vec3 ropedVelocity = tangentVelocity.m_82549_(ropeDir.m_82490_(radial * ropeRetain));
                entity.m_20256_(ropedVelocity.m_82490_(AuraBalance.get("whip.swing_damping"))
                        .m_82549_(swingVelocity));
                entity.f_19864_ = true;
                ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 2 0 true");
                // The last scheduled task clears the grapple tags, which ends
                // hasWhipGrappleRuntime.
                if (tick >= ticks)
                    clearWhipGrapple(entity, stamp);
            });
        }
    }

    /**
     * Updates the stored rope length each tick: sneaking pays out slack_speed, reeling takes in
     * reel_speed, and the result is clamped to [min, max] and saved back. The first tick also
     * clamps the starting length, so a rope longer than reel_max_length is cut at once.
     */
    private static double adjustWhipRopeLength(Entity entity) {
        double length = Math.max(1.0D, entity.getPersistentData().m_128459_(WHIP_GRAPPLE_LENGTH));
        double min = Math.max(0.5D, AuraBalance.get("whip.reel_min_length"));
        double max = Math.max(min, AuraBalance.get("whip.reel_max_length"));
        if (entity.m_6144_())
            length += AuraBalance.get("whip.slack_speed");
        else if (whipReeling(entity))
            length -= AuraBalance.get("whip.reel_speed");
        length = Mth.m_14008_(length, min, max);
        entity.getPersistentData().m_128347_(WHIP_GRAPPLE_LENGTH, length);
        return length;
    }

    /**
     * Reeling needs the holding-use tag, and sneaking overrides it.
     */
    private static boolean whipReeling(Entity entity) {
        return entity.getPersistentData().m_128471_("AuraWhipHoldingUse") && !entity.m_6144_();
    }

    /**
     * Flow version of the grapple. There is no rope length: each tick pulls the caster's eye
     * straight toward the anchor until it is within 1.15 blocks.
     */
    private static void continueWhipFlowPull(Entity caster, Vec3 anchor) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || anchor == null)
            return;
        UUID casterId = caster.m_20148_();
        int ticks = AuraBalance.getInt("whip.grapple_ticks");
        long stamp = level.m_46467_();
        int slot = heldWhipSlot(caster);
        caster.getPersistentData().m_128356_(WHIP_GRAPPLE_STAMP, stamp);
        caster.getPersistentData().m_128405_(WHIP_GRAPPLE_SLOT, slot);
        spawnWhipRopeToPoint(caster, anchor, true, ticks, stamp);
        for (int delay = 1; delay <= ticks; ++delay) {
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity entity = level.m_8791_(casterId);
                if (entity == null || !entity.m_6084_())
                    return;
                if (!whipGrappleHeld(entity, stamp)) {
                    releaseWhipGrapple(entity, stamp);
                    return;
                }
                Vec3 pull = anchor.m_82546_(entity.m_146892_());
                double distance = pull.m_82553_();
                // Near the anchor the caster is slowed to 55% and kept free of fall damage while
                // the task keeps running.
                if (distance <= 1.15D) {
                    entity.m_20256_(entity.m_20184_().m_82490_(0.55D));
                    entity.f_19864_ = true;
                    ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 2 0 true");
                    return;
                }
                Vec3 direction = pull.m_82541_();
                // Speed grows with distance up to recoil_zip_speed. Distance 12 gives 0.18 + 0.9 =
                // 1.08.
                double pullSpeed = Math.min(AuraBalance.get("whip.recoil_zip_speed"), 0.18D + distance * 0.075D);
                Vec3 velocity = direction.m_82490_(pullSpeed);
                entity.m_20256_(entity.m_20184_().m_82490_(0.58D).m_82549_(velocity));
                entity.f_19789_ = 0.0F;
                entity.f_19864_ = true;
                ZenmeVioBridge.run(entity, "/effect give @s zenmevio:no_fall_damage 2 0 true");
            });
        }
    }

    /**
     * Clears tags only when the stamp matches, so a late task from an old grapple cannot end a
     * newer one.
     */
    private static void clearWhipGrapple(Entity entity, long stamp) {
        if (entity == null || entity.getPersistentData().m_128454_(WHIP_GRAPPLE_STAMP) != stamp)
            return;
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_STAMP);
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_SLOT);
        entity.getPersistentData().m_128473_(WHIP_GRAPPLE_LENGTH);
    }

    /**
     * Adds a forward boost in the look direction plus lift when the player lets go mid-swing, then
     * clears the grapple. A stale stamp does nothing.
     */
    private static void releaseWhipGrapple(Entity entity, long stamp) {
        if (entity == null || entity.getPersistentData().m_128454_(WHIP_GRAPPLE_STAMP) != stamp)
            return;
        Vec3 look = entity.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-4D) {
            double yaw = Math.toRadians(entity.m_146908_());
            forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        forward = forward.m_82541_();
        Vec3 velocity = entity.m_20184_();
        double horizontalSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Faster swings release harder. Horizontal speed 1.0, release_forward 0.3 and a bonus of
        // 0.4 give a 0.7 forward boost.
        Vec3 boost = forward.m_82490_(AuraBalance.get("whip.release_forward") + horizontalSpeed * AuraBalance.get("whip.release_speed_bonus"))
                .m_82520_(0.0D, AuraBalance.get("whip.release_lift"), 0.0D);
        entity.m_20256_(velocity.m_82549_(boost));
        entity.f_19864_ = true;
        clearWhipGrapple(entity, stamp);
    }

    /**
     * Spawns a rope visual linking origin and target for lifeTicks. It skips quietly if the entity
     * type cannot create an instance.
     */
    private static void spawnWhipRopeToEntity(Entity origin, LivingEntity target, boolean keepTargetDuringFlight,
            int lifeTicks) {
        if (!(origin.m_9236_() instanceof ServerLevel level) || target == null)
            return;
        WhipRopeEntity rope = AuraMonsterModEntities.WHIP_ROPE.get().m_20615_(level);
        if (rope == null)
            return;
        rope.bindToEntity(origin, target, keepTargetDuringFlight, true, lifeTicks);
        level.m_7967_(rope);
    }

    /**
     * Spawns a rope visual to a fixed point and passes on the grapple stamp, with 0 used when no
     * grapple is involved.
     */
    private static void spawnWhipRopeToPoint(Entity origin, Vec3 anchor, boolean leaveLooseEnd,
            int lifeTicks, long grappleStamp) {
        if (!(origin.m_9236_() instanceof ServerLevel level) || anchor == null)
            return;
        WhipRopeEntity rope = AuraMonsterModEntities.WHIP_ROPE.get().m_20615_(level);
        if (rope == null)
            return;
        rope.bindToPoint(origin, anchor, leaveLooseEnd, lifeTicks, grappleStamp);
        level.m_7967_(rope);
    }

    /**
     * The first 3 ticks after a cast count as held whatever the input. After that the grapple
     * holds through the general holdability flag or the flag for the recorded slot.
     */
    private static boolean whipGrappleHeld(Entity caster, long stamp) {
        if (caster.getPersistentData().m_128454_(WHIP_GRAPPLE_STAMP) != stamp)
            return false;
        if (caster.m_9236_().m_46467_() - stamp <= 3L)
            return true;
        if (ZenmeVioBridge.readBool(caster, "holdability"))
            return true;
        int slot = caster.getPersistentData().m_128451_(WHIP_GRAPPLE_SLOT);
        String field = holdField(slot);
        return !field.isEmpty() && ZenmeVioBridge.readBool(caster, field);
    }

    /**
     * Prefers the bridge's held ability number and falls back to the stored slot tag when that is
     * outside 1..22. Slot 3 is used when both are invalid.
     */
    private static int heldWhipSlot(Entity caster) {
        int slot = (int) Math.round(ZenmeVioBridge.readDouble(caster, "AbilityNumHeld"));
        if (slot < 1 || slot > 22)
            slot = caster.getPersistentData().m_128451_("AuraMonsterSlotForAbility115");
        return slot >= 1 && slot <= 22 ? slot : 3;
    }

    /**
     * Slots 1..14 map to holdability1..14 and 15..18 to holdability8..11, so slot 16 reads
     * holdability9. Other slots give an empty name that is never held.
     */
    private static String holdField(int slot) {
        if (slot >= 1 && slot <= 14)
            return "holdability" + slot;
        if (slot >= 15 && slot <= 18)
            return "holdability" + (slot - 7);
        return "";
    }

    /**
     * Turns stored movement input into a swing acceleration across the rope, limited so tangential
     * speed cannot pass a cap that grows with rope length.
     */
    private static Vec3 swingInput(Entity caster, Vec3 ropeDir, double ropeLength) {
        Vec3 look = caster.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-4D) {
            double yaw = Math.toRadians(caster.m_146908_());
            forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        forward = forward.m_82541_();
        // strafe is forward turned 90 degrees about the vertical axis.
        Vec3 strafe = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        double forwardInput = Mth
                .m_14036_(caster.getPersistentData().m_128457_("AuraWhipForwardInput"), -1.0F, 1.0F);
        double strafeInput = Mth
                .m_14036_(caster.getPersistentData().m_128457_("AuraWhipStrafeInput"), -1.0F, 1.0F);
        Vec3 input = forward.m_82490_(forwardInput).m_82549_(strafe.m_82490_(strafeInput));
        if (caster.getPersistentData().m_128471_("AuraWhipJumpInput"))
            input = input.m_82520_(0.0D, AuraBalance.get("whip.swing_lift_strength"), 0.0D);
        if (input.m_82556_() < 1.0E-4D)
            return Vec3.f_82478_;
        // Removes the part of the input along the rope. If the input points along the rope and
        // forward is held, it swings along the downward tangent instead.
        Vec3 tangent = input.m_82546_(ropeDir.m_82490_(input.m_82526_(ropeDir)));
        if (tangent.m_82556_() < 1.0E-4D && Math.abs(forwardInput) > 0.001D) {
            Vec3 fallDir = new Vec3(0.0D, -1.0D, 0.0D);
            fallDir = fallDir.m_82546_(ropeDir.m_82490_(fallDir.m_82526_(ropeDir)));
            if (fallDir.m_82556_() > 1.0E-4D)
                tangent = fallDir.m_82490_(forwardInput);
        }
        if (tangent.m_82556_() < 1.0E-4D)
            return Vec3.f_82478_;
        Vec3 tangentDir = tangent.m_82541_();
        // Rope length 8 or less gives no bonus and 36 or more gives the full bonus. For example 22
        // gives a ratio of 0.5.
        double lengthRatio = Mth.m_14008_((ropeLength - 8.0D) / 28.0D, 0.0D, 1.0D);
        double lengthBoost = 1.0D + lengthRatio * AuraBalance.get("whip.swing_length_bonus");
        double requestedAcceleration = Math.min(1.4D, input.m_82553_())
                * AuraBalance.get("whip.swing_input_strength") * lengthBoost * 0.12D;
        double currentTangentSpeed = Math.max(0.0D, caster.m_20184_().m_82526_(tangentDir));
        double speedCap = 0.85D + lengthRatio * 0.35D;
        // Acceleration is at most 18% of the room left under the cap. With ratio 0.5 the cap is
        // 1.025, so at 0.9 current speed it is 0.125 * 0.18 = 0.0225.
        double acceleration = Math.min(requestedAcceleration, Math.max(0.0D, speedCap - currentTangentSpeed) * 0.18D);
        return tangentDir.m_82490_(acceleration);
    }

    /**
     * Slams the caster downward. Removing levitation first, for example from self-Murak, lets the
     * 1.35x down velocity take hold at once.
     */
    private static void castSelfVita(Entity caster, LivingEntity self, double fallHeight, double radius) {
        AuraPhotonHooks.vitaArea(caster, vitaVisualPoint(self), radius);
        AuraPhotonHooks.vitaStart(caster, self);
        self.m_21195_(MobEffects.f_19620_);
        self.m_20256_(self.m_20184_().m_82542_(0.28D, 0.0D, 0.28D)
                .m_82520_(0.0D, -AuraBalance.get("vita.down_velocity") * 1.35D, 0.0D));
        self.f_19789_ = 0.0F;
        self.f_19864_ = true;
        // No-fall lasts ceil(max(4, h) / 8) seconds with a floor of 3. Height 40 gives 5, and
        // height 10 gives 2, raised to 3.
        int noFallSeconds = Math.max(3, (int) Math.ceil(Math.max(4.0D, fallHeight) / 8.0D));
        ZenmeVioBridge.run(self, "/effect give @s zenmevio:no_fall_damage " + noFallSeconds + " 0 true");
        ZenmeVioBridge.run(self, "/effect give @s zenmevio:shake_light 1 0 true");
        AuraMonsterModSounds.play(self, "block.anvil.place", SoundSource.PLAYERS, 0.85F, 0.58F);
        watchSelfVitaCrash(caster, self, fallHeight, radius);
    }

    /**
     * Checks every 2 ticks from tick 4 to 100 for the caster's landing, keeping fall damage off
     * meanwhile. It then hits everyone near the landing point.
     */
    private static void watchSelfVitaCrash(Entity caster, LivingEntity self, double expectedFallHeight,
            double radius) {
        if (!(caster.m_9236_() instanceof ServerLevel level))
            return;
        UUID casterId = caster.m_20148_();
        long stamp = level.m_46467_();
        // The stamp on the caster lets a newer self-Vita cast take over. Once the impact fires the
        // stamp is removed, so the remaining tasks do nothing.
        self.getPersistentData().m_128356_("AuraSelfVitaCrashStamp", stamp);
        for (int delay = 4; delay <= 100; delay += 2) {
            int tick = delay;
            AuraMonsterMod.queueServerWork(delay, () -> {
                Entity entity = level.m_8791_(casterId);
                if (!(entity instanceof LivingEntity living) || !living.m_6084_())
                    return;
                if (living.getPersistentData().m_128454_("AuraSelfVitaCrashStamp") != stamp)
                    return;
                living.f_19789_ = 0.0F;
                ZenmeVioBridge.run(living, "/effect give @s zenmevio:no_fall_damage 2 0 true");
                // If the caster has not landed by tick 100, the impact fires anyway in mid-air.
                if (!living.m_20096_() && !living.f_19863_ && tick < 100)
                    return;
                living.getPersistentData().m_128473_("AuraSelfVitaCrashStamp");

                Vec3 crashPoint = living.m_20182_();
                List<LivingEntity> targets = vitaTargetsAt(living, crashPoint, radius);
                double areaMultiplier = areaMultiplier(targets.size(),
                        AuraBalance.get("vita.aoe_falloff_per_extra"));
                // Damage uses the fall height measured at cast time, not the distance actually
                // fallen, split by the number of victims. The caster is excluded from
                // vitaTargetsAt.
                double damage = AuraScaling.damage(living, "vita", vitaDamage(expectedFallHeight) * areaMultiplier);
                for (LivingEntity target : targets) {
                    ZenmeVioBridge.dealInnate(living, target, damage);
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                            AuraBalance.getInt("vita.slow_ticks"), 3, false, true, true));
                    castVitaPressure(living, target, areaMultiplier);
                    AuraPhotonHooks.vitaStart(living, target);
                }
                AuraMonsterVfx.vitaBlockShockwave(living, living, expectedFallHeight);
                AuraPhotonHooks.vitaCrash(living, living, expectedFallHeight);
                level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.55F);
                level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                        SoundEvents.f_11668_, SoundSource.PLAYERS, 1.45F, 0.38F);
                level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                        SoundEvents.f_215778_, SoundSource.PLAYERS, 1.05F, 0.45F);
                ZenmeVioBridge.run(living, "/effect give @s zenmevio:shake_heavy 1 0 true");
            });
        }
    }

    /**
     * Uses outline shapes, unlike the collider shapes of the whip rays, and returns the end of the
     * range on a miss so the Beatrice fallback always has a point to search around.
     */
    private static Vec3 aimedPoint(Entity caster, double range) {
        Vec3 start = caster.m_146892_();
        Vec3 end = start.m_82549_(caster.m_20154_().m_82541_().m_82490_(range));
        HitResult hit = caster.m_9236_().m_45547_(
                new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }
}
