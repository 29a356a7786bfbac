/*
 * Runs a per-call healing ability for players whose technique is AuraMonster, and it only works
 * while that player's Beatrice entity is alive. handle is the entry point. It checks the player
 * and Beatrice, handles variant cycling and the RCTBoolSelect latch, and stops the ability when
 * heat reaches 100 or CE is at most 5. It then starts or restarts a session and sends the call to
 * the continuous (0), burst (1) or giving (2) tick routine. Session state is kept in two places:
 * the player's persistent data under the key constants, and values read and written through
 * ZenmeVioBridge (RCT, RCTVarient, RCTNumber, RCTMultiplier, CE). Each successful heal pays CE and
 * adds heat, and Beatrice is placed every call by writing anchor keys into her own persistent
 * data.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AuraRctSupport {

    /**
     * Heal values are fractions of the target's m_21233_(), costs are CE, and heats are added to
     * RCTNumber. At each use, every base value is multiplied by its own AuraBalance scale.
     */
    private static final double BASE_CONTINUOUS_HEAL = 0.0012D;
    private static final double BASE_CONTINUOUS_COST = 7.0D;
    private static final double BASE_CONTINUOUS_HEAT = 1.4D;
    private static final double BASE_BURST_HEAL = 0.036D;
    private static final double BASE_BURST_COST = 55.0D;
    private static final double BASE_BURST_HEAT = 33.0D;
    /**
     * Burst heals once every seventh handle call, counted by BURST_COUNT_KEY.
     */
    private static final int BASE_BURST_INTERVAL_TICKS = 7;
    private static final double BASE_GIVING_HEAL = 0.0017D;
    private static final double BASE_GIVING_COST = 7.0D;
    private static final double BASE_GIVING_HEAT = 1.4D;
    /**
     * Added to RCTMultiplier after each successful continuous or giving heal, and heal adds the
     * multiplier to the base fraction. For example, with a scale of 1 and after 10 heals, the
     * continuous fraction is 0.0012 + 0.001 = 0.0022.
     */
    private static final double BASE_MULTIPLIER_GAIN = 0.0001D;
    private static final String ACTIVE_KEY = "AuraBeakoRctActive";
    private static final String VARIANT_KEY = "AuraBeakoRctVariant";
    private static final String BURST_COUNT_KEY = "AuraBeakoRctBurstCount";
    private static final String NO_BEAKO_NOTICE_KEY = "AuraRctNoBeakoNoticeAt";
    private static final String GIVING_TARGET_UUID_KEY = "AuraRctGivingTargetUUID";
    private static final String GIVING_TARGET_TICKS_KEY = "AuraRctGivingTargetTicks";
    /**
     * These five keys are stored on Beatrice, not the player. moveBeatrice and holdBeatriceForRct
     * write all five, and clearBeatriceAnchor removes them.
     */
    public static final String RCT_ANCHOR_TICKS_KEY = "AuraRctAnchorTicks";
    public static final String RCT_ANCHOR_X_KEY = "AuraRctAnchorX";
    public static final String RCT_ANCHOR_Y_KEY = "AuraRctAnchorY";
    public static final String RCT_ANCHOR_Z_KEY = "AuraRctAnchorZ";
    public static final String RCT_ANCHOR_YAW_KEY = "AuraRctAnchorYaw";

    private AuraRctSupport() {
    }

    /**
     * Returns false only when the entity is not an AuraMonster player. Every other path returns
     * true, even when nothing was healed.
     */
    public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Player player) || !isAuraMonster(player)) {
            return false;
        }
        // When m_5776_() is true the call returns at once, so none of the state below is read or
        // written.
        if (world.m_5776_()) {
            return true;
        }

        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        ZenmeVioBridge.writeBool(player, "RCTUnlocked", true);
        // A missing, dead or unparsable Beatrice ends any running session, and the notice is
        // rate-limited.
        BeatriceEntity beatrice = beatrice(player, vars);
        if (beatrice == null) {
            stop(player);
            noBeakoNotice(player);
            return true;
        }

        // While m_6144_() is true the call only cycles the variant and never heals.
        if (player.m_6144_()) {
            selectVariant(player);
            return true;
        }

        // selectVariant sets this latch, and while it is set nothing heals; nothing in this class
        // clears it.
        if (player.getPersistentData().m_128471_("RCTBoolSelect")) {
            return true;
        }

        double heat = ZenmeVioBridge.readDouble(player, "RCTNumber");
        // addHeat caps heat at exactly 100, so a heal that fills the gauge ends the session on the
        // next call.
        if (heat >= 100.0D || ZenmeVioBridge.readCE(player) <= 5.0D) {
            stop(player);
            return true;
        }

        // Stored values outside 0..2 fall back to 0, so continuous is the default variant.
        int variant = cleanVariant(ZenmeVioBridge.readDouble(player, "RCTVarient"));
        if (!ZenmeVioBridge.readBool(player, "RCT")) {
            start(player, beatrice, variant);
        }
        // Runs when RCTVarient was changed during a session. The start call just above records the variant
        // first, so a fresh start does not restart twice.
        if (player.getPersistentData().m_128451_(VARIANT_KEY) != variant) {
            AuraPhotonHooks.beakoRctEnd(player, beatrice);
            start(player, beatrice, variant);
        }

        // Any value other than 1 or 2 reaches the continuous branch.
        if (variant == 1) {
            tickBurst(player, beatrice);
        } else if (variant == 2) {
            tickGiving(player, beatrice);
        } else {
            tickContinuous(player, beatrice);
        }
        return true;
    }

    /**
     * Ends the session: it fires the end hook, then removes the active, variant and burst keys,
     * the sticky giving target, and Beatrice's anchor when she is found.
     */
    public static void stop(Entity entity) {
        if (!(entity instanceof Player player) || !isAuraMonster(player)) {
            return;
        }

        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        BeatriceEntity beatrice = beatrice(player, vars);
        AuraPhotonHooks.beakoRctEnd(player, beatrice);
        player.getPersistentData().m_128473_(ACTIVE_KEY);
        player.getPersistentData().m_128473_(VARIANT_KEY);
        player.getPersistentData().m_128473_(BURST_COUNT_KEY);
        clearGivingTarget(player);
        if (beatrice != null) {
            clearBeatriceAnchor(beatrice);
        }
    }

    public static void unlockIfAura(Player player) {
        // Writes only when the flag is not already set.
        if (player != null && isAuraMonster(player) && !ZenmeVioBridge.readBool(player, "RCTUnlocked")) {
            ZenmeVioBridge.writeBool(player, "RCTUnlocked", true);
        }
    }

    private static void selectVariant(Player player) {
        if (!ZenmeVioBridge.readBool(player, "RCT")) {
            // Cycling happens only while RCT is false. For example, a stored 2 gives (2 + 1) % 3 =
            // 0, which is continuous.
            int next = (cleanVariant(ZenmeVioBridge.readDouble(player, "RCTVarient")) + 1) % 3;
            ZenmeVioBridge.writeDouble(player, "RCTVarient", next);
            String name = next == 1 ? "burst rct" : next == 2 ? "giving rct" : "continuous rct";
            player.m_5661_(Component.m_237113_(name), true);
        }
        // RCT is written true on both paths, so a later handle call skips the !RCT start branch.
        ZenmeVioBridge.writeBool(player, "RCT", true);
        player.getPersistentData().m_128379_("RCTBoolSelect", true);
    }

    /**
     * Resets the multiplier to 0 and records the variant and a zero burst counter. For giving, a
     * null target makes moveBeatrice return, and a Beatrice target keeps her in place for 20 ticks
     * rather than moving her next to herself.
     */
    private static void start(Player player, BeatriceEntity beatrice, int variant) {
        ZenmeVioBridge.writeBool(player, "RCT", true);
        ZenmeVioBridge.writeDouble(player, "RCTMultiplier", 0.0D);
        player.getPersistentData().m_128379_(ACTIVE_KEY, true);
        player.getPersistentData().m_128405_(VARIANT_KEY, variant);
        player.getPersistentData().m_128405_(BURST_COUNT_KEY, 0);
        LivingEntity target = variant == 2 ? givingTarget(player, beatrice) : player;
        if (target == beatrice) {
            holdBeatriceForRct(player, beatrice, 20);
        } else {
            moveBeatrice(player, beatrice, target);
        }
        AuraPhotonHooks.beakoRctStart(player, beatrice, variant);
    }

    private static void tickContinuous(Player player, BeatriceEntity beatrice) {
        // Beatrice is repositioned even when nothing heals. canHeal runs before pay, so a target
        // at full value costs no CE.
        moveBeatrice(player, beatrice, player);
        if (!canHeal(player)) {
            return;
        }
        double cost = BASE_CONTINUOUS_COST * AuraBalance.get("rct.continuous_ce_cost");
        // pay already calls stop when CE is too low.
        if (!pay(player, cost)) {
            return;
        }
        // Heat and multiplier grow only when the value really rose.
        if (heal(player, player, BASE_CONTINUOUS_HEAL * AuraBalance.get("rct.continuous_heal_scale"))) {
            addHeat(player, BASE_CONTINUOUS_HEAT);
            addMultiplier(player);
        }
    }

    private static void tickBurst(Player player, BeatriceEntity beatrice) {
        moveBeatrice(player, beatrice, player);
        // The counter goes 1..6 across six calls; the seventh call sees 7, resets it to 0 and
        // tries to heal. The reset happens even when canHeal or pay then fails.
        int count = player.getPersistentData().m_128451_(BURST_COUNT_KEY) + 1;
        if (count < BASE_BURST_INTERVAL_TICKS) {
            player.getPersistentData().m_128405_(BURST_COUNT_KEY, count);
            return;
        }
        player.getPersistentData().m_128405_(BURST_COUNT_KEY, 0);
        if (!canHeal(player)) {
            return;
        }
        if (!pay(player, BASE_BURST_COST * AuraBalance.get("rct.burst_ce_cost"))) {
            return;
        }
        if (heal(player, player, BASE_BURST_HEAL * AuraBalance.get("rct.burst_heal_scale"))) {
            addHeat(player, BASE_BURST_HEAT);
            // Burst fires the hook with mode 1 and adds no multiplier.
            AuraPhotonHooks.beakoRctBurst(player, beatrice, player, 1);
        }
    }

    private static void tickGiving(Player player, BeatriceEntity beatrice) {
        // The target is resolved on every call, so aiming elsewhere switches the heal target
        // mid-session.
        LivingEntity target = givingTarget(player, beatrice);
        if (target == null) {
            moveBeatrice(player, beatrice, player);
            return;
        }
        if (target == beatrice) {
            holdBeatriceForRct(player, beatrice, 20);
        } else {
            moveBeatrice(player, beatrice, target);
        }
        if (!canHeal(target)) {
            return;
        }
        if (!pay(player, BASE_GIVING_COST * AuraBalance.get("rct.giving_ce_cost"))) {
            return;
        }
        if (heal(player, target, BASE_GIVING_HEAL * AuraBalance.get("rct.giving_heal_scale"))) {
            addHeat(player, BASE_GIVING_HEAT);
            addMultiplier(player);
            // The hook fires only on calls where the player's f_19797_ counter is a multiple of
            // 10.
            if (player.f_19797_ % 10 == 0) {
                AuraPhotonHooks.beakoRctBurst(player, beatrice, target, 2);
            }
        }
    }

    /**
     * An aimed target refreshes the sticky memory. Without one, the remembered target is used
     * while its countdown lasts; otherwise the memory is cleared and null is returned.
     */
    private static LivingEntity givingTarget(Player player, BeatriceEntity beatrice) {
        LivingEntity aimed = aimedGivingTarget(player, beatrice);
        if (aimed != null) {
            rememberGivingTarget(player, aimed);
            return aimed;
        }

        LivingEntity remembered = rememberedGivingTarget(player, beatrice);
        if (remembered != null) {
            return remembered;
        }

        clearGivingTarget(player);
        return null;
    }

    /**
     * Tries, in order: Beatrice when clearly preferred, the raycast hit, the cone search, Beatrice
     * as a fallback. Beatrice's box is grown by at least 1.0 so she is easier to hit.
     */
    private static LivingEntity aimedGivingTarget(Player player, BeatriceEntity beatrice) {
        double range = AuraBalance.get("rct.giving_range");
        double rayWidth = Math.max(0.0D, AuraBalance.get("rct.giving_ray_width"));
        LivingEntity direct = TargetingHelper.findRaycast(player, range, rayWidth);
        boolean beakoDirect = beatrice != null && rayHits(player, beatrice, range, Math.max(1.0D, rayWidth));
        // Prefer Beatrice only when the crosshair is clearly closer to her than to the raycast hit
        if (beakoDirect && canHeal(beatrice) && (direct == null || aimOffsetSqr(player, beatrice) <= aimOffsetSqr(player, direct) * 0.80D)) {
            return beatrice;
        }
        if (direct != null && canHeal(direct)) {
            return direct;
        }

        LivingEntity cone = findGivingConeTarget(player, beatrice, range);
        if (cone != null) {
            return cone;
        }

        // Reached when Beatrice lost the 0.8 comparison and the cone found nothing healable.
        if (beakoDirect && canHeal(beatrice)) {
            return beatrice;
        }
        return direct != null && canHeal(direct) ? direct : null;
    }

    private static void rememberGivingTarget(Player player, LivingEntity target) {
        if (player == null || target == null) {
            return;
        }
        player.getPersistentData().m_128359_(GIVING_TARGET_UUID_KEY, target.m_20148_().toString());
        // A negative balance value clamps to 0, so rememberedGivingTarget then rejects the memory
        // straight away.
        player.getPersistentData().m_128405_(GIVING_TARGET_TICKS_KEY, Math.max(0, AuraBalance.getInt("rct.giving_sticky_ticks")));
    }

    /**
     * Each successful lookup spends one countdown tick. The distance limit is the giving range
     * plus 4, compared squared; for example, a range of 12 allows up to 256. Beatrice is exempt
     * from the distance check.
     */
    private static LivingEntity rememberedGivingTarget(Player player, BeatriceEntity beatrice) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        int ticks = player.getPersistentData().m_128451_(GIVING_TARGET_TICKS_KEY);
        if (ticks <= 0) {
            return null;
        }
        String uuidText = player.getPersistentData().m_128461_(GIVING_TARGET_UUID_KEY);
        if (uuidText == null || uuidText.isEmpty()) {
            return null;
        }
        Entity found;
        try {
            // Malformed UUID text yields null instead of an exception.
            found = server.m_8791_(UUID.fromString(uuidText));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        if (!(found instanceof LivingEntity target) || !target.m_6084_()) {
            return null;
        }
        double range = AuraBalance.get("rct.giving_range") + 4.0D;
        if (target != beatrice && player.m_20280_(target) > range * range) {
            return null;
        }
        // The countdown drops only when a target is returned.
        player.getPersistentData().m_128405_(GIVING_TARGET_TICKS_KEY, ticks - 1);
        return target;
    }

    private static void clearGivingTarget(Player player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128473_(GIVING_TARGET_UUID_KEY);
        player.getPersistentData().m_128473_(GIVING_TARGET_TICKS_KEY);
    }

    private static boolean heal(Player player, LivingEntity target, double baseFraction) {
        if (!canHeal(target)) {
            return false;
        }
        double multiplier = ZenmeVioBridge.readDouble(player, "RCTMultiplier");
        // Example: m_21233_() of 20 with a fraction of 0.0012 plus a multiplier of 0.0005 adds 20
        // × 0.0017 = 0.034. A negative sum adds nothing, and the result is clamped to the maximum.
        float amount = (float) (target.m_21233_() * Math.max(0.0D, baseFraction + multiplier));
        float before = target.m_21223_();
        target.m_21153_(Math.min(target.m_21233_(), before + amount));
        // True only when the value rose by more than 0.0001.
        return target.m_21223_() > before + 0.0001f;
    }

    private static boolean canHeal(LivingEntity target) {
        // The 0.0001 tolerance stops float rounding at the maximum from counting as healable.
        return target != null && target.m_6084_() && target.m_21223_() < target.m_21233_() - 0.0001f;
    }

    private static boolean rayHits(Player player, LivingEntity target, double range, double inflate) {
        if (player == null || target == null || range <= 0.0D) {
            return false;
        }
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        // The target's box is grown by inflate, and the hit counts when the eye-to-end segment
        // enters it.
        AABB box = target.m_20191_().m_82400_(Math.max(0.0D, inflate));
        return box.m_82371_(eye, end).isPresent();
    }

    /**
     * Candidates come from a box around the view segment, widened by lateral. The player, players
     * whose m_5833_() is true, and helper or sealed entities other than Beatrice are skipped.
     * Example: a 30° half-angle and range 10 give minDot ≈ 0.866 and lateral = max(1.5, 0.577 × 10
     * + 0.75) ≈ 6.52.
     */
    private static LivingEntity findGivingConeTarget(Player player, BeatriceEntity beatrice, double range) {
        if (!(player.m_9236_() instanceof ServerLevel server) || range <= 0.0D) {
            return null;
        }
        double halfAngle = AuraBalance.get("rct.giving_cone_degrees");
        if (halfAngle <= 0.0D) {
            return null;
        }
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        if (look.m_82556_() < 0.0001D) {
            return null;
        }
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The half-angle is capped at 60 degrees.
        double coneRad = Math.toRadians(Math.min(60.0D, halfAngle));
        double minDot = Math.cos(coneRad);
        double lateral = Math.max(1.5D, Math.tan(coneRad) * range + 0.75D);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;

        for (LivingEntity target : server.m_45976_(LivingEntity.class, new AABB(eye, end).m_82400_(lateral))) {
            if (target == player || !target.m_6084_() || target != beatrice && (TargetingHelper.isAuraHelperEntity(target) || TargetingHelper.isOlShamakSealed(target))) {
                continue;
            }
            if (target instanceof Player other && other.m_5833_()) {
                continue;
            }
            if (!canHeal(target)) {
                continue;
            }
            // Aims at 55% of the target's height, the same point aimOffsetSqr uses.
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            Vec3 toTarget = center.m_82546_(eye);
            double dist = toTarget.m_82553_();
            // The target's width is allowed beyond range as slack.
            if (dist > range + target.m_20205_()) {
                continue;
            }
            Vec3 direction = toTarget.m_82541_();
            double dot = direction.m_82526_(look);
            if (dot < minDot || !hasGivingLineOfSight(player, eye, center)) {
                continue;
            }
            // Lower is better: angular deviation dominates, distance breaks ties, Beatrice gets a small penalty
            double score = (1.0D - dot) * 18.0D + dist / Math.max(1.0D, range);
            if (target == beatrice) {
                score += 0.18D;
            }
            if (score < bestScore) {
                bestScore = score;
                best = target;
            }
        }
        return best;
    }

    private static boolean hasGivingLineOfSight(Player player, Vec3 eye, Vec3 targetCenter) {
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, targetCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distances are compared with 0.25 slack, so a block hit just short of the aim
        // point still counts as sight.
        return hit.m_6662_() == HitResult.Type.MISS
            || eye.m_82557_(hit.m_82450_()) + 0.25D >= eye.m_82557_(targetCenter);
    }

    /**
     * Returns the squared perpendicular distance from the target's aim point to the look line. A
     * null target or one behind the eye gives MAX_VALUE, which never wins the 0.8 comparison.
     */
    private static double aimOffsetSqr(Player player, LivingEntity target) {
        if (player == null || target == null) {
            return Double.MAX_VALUE;
        }
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 toTarget = center.m_82546_(eye);
        double along = toTarget.m_82526_(look);
        if (along <= 0.0D) {
            return Double.MAX_VALUE;
        }
        Vec3 closest = eye.m_82549_(look.m_82490_(along));
        return closest.m_82557_(center);
    }

    private static boolean pay(Player player, double cost) {
        // A non-positive cost, for example from a balance scale of zero, is free.
        if (cost <= 0.0D) {
            return true;
        }
        double ce = ZenmeVioBridge.readCE(player);
        // Too little CE charges nothing and ends the whole session.
        if (ce < cost) {
            stop(player);
            return false;
        }
        ZenmeVioBridge.setCE(player, ce - cost);
        return true;
    }

    private static void addHeat(Player player, double amount) {
        // Negative amounts are ignored, and the 100 cap is the threshold handle stops at.
        double heat = Math.min(100.0D, ZenmeVioBridge.readDouble(player, "RCTNumber") + Math.max(0.0D, amount));
        ZenmeVioBridge.writeDouble(player, "RCTNumber", heat);
    }

    private static void addMultiplier(Player player) {
        // The multiplier grows with no cap during a session; only start resets it.
        ZenmeVioBridge.writeDouble(player, "RCTMultiplier", ZenmeVioBridge.readDouble(player, "RCTMultiplier") + BASE_MULTIPLIER_GAIN);
    }

    /**
     * Teleports Beatrice to the rctAnchor point with zero velocity, facing the target's aim point,
     * and renews the anchor ticks to 4 on every call.
     */
    private static void moveBeatrice(Player player, BeatriceEntity beatrice, LivingEntity target) {
        if (beatrice == null || target == null || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        Vec3 anchor = rctAnchor(player, target);
        float yaw = yawTo(anchor, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D));
        beatrice.getPersistentData().m_128405_(RCT_ANCHOR_TICKS_KEY, 4);
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_X_KEY, anchor.f_82479_);
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_Y_KEY, anchor.f_82480_);
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_Z_KEY, anchor.f_82481_);
        beatrice.getPersistentData().m_128350_(RCT_ANCHOR_YAW_KEY, yaw);
        beatrice.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, yaw, 0.0f);
        beatrice.m_5618_(yaw);
        beatrice.m_5616_(yaw);
        beatrice.m_20256_(Vec3.f_82478_);
    }

    private static void holdBeatriceForRct(Player player, BeatriceEntity beatrice, int ticks) {
        if (player == null || beatrice == null || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        // Keeps Beatrice where she stands and only turns her toward the player; the anchor ticks
        // are at least 1.
        float yaw = yawTo(beatrice.m_20182_(), player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D));
        beatrice.getPersistentData().m_128405_(RCT_ANCHOR_TICKS_KEY, Math.max(1, ticks));
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_X_KEY, beatrice.m_20185_());
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_Y_KEY, beatrice.m_20186_());
        beatrice.getPersistentData().m_128347_(RCT_ANCHOR_Z_KEY, beatrice.m_20189_());
        beatrice.getPersistentData().m_128350_(RCT_ANCHOR_YAW_KEY, yaw);
        beatrice.m_146922_(yaw);
        beatrice.m_5618_(yaw);
        beatrice.m_5616_(yaw);
        beatrice.m_20256_(Vec3.f_82478_);
    }

    // Position beside and slightly behind the target, based on its horizontal facing
    private static Vec3 rctAnchor(Player player, LivingEntity target) {
        Vec3 look = target.m_20154_();
        // Falls back to the player's look when the target's is near zero, and to +Z when the look
        // is nearly vertical.
        if (look.m_82556_() < 0.001D) {
            look = player.m_20154_();
        }
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flatLook.m_82556_() < 0.001D) {
            flatLook = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flatLook = flatLook.m_82541_();
        // side is the flat look rotated a quarter turn. Example: look (0,0,1) gives side (-1,0,0),
        // so the self anchor is the position plus (-0.7, 0.72 × height, -0.35).
        Vec3 side = new Vec3(-flatLook.f_82481_, 0.0D, flatLook.f_82479_).m_82541_();
        // For the player she sits 0.70 to the side and 0.35 back. For another target she sits 0.85
        // to the opposite side and 1.20 back.
        double sideOffset = target == player ? 0.70D : -0.85D;
        double backOffset = target == player ? -0.35D : -1.20D;
        return target.m_20182_()
            .m_82549_(side.m_82490_(sideOffset))
            .m_82549_(flatLook.m_82490_(backOffset))
            .m_82520_(0.0D, target.m_20206_() * 0.72D, 0.0D);
    }

    private static void clearBeatriceAnchor(BeatriceEntity beatrice) {
        beatrice.getPersistentData().m_128473_(RCT_ANCHOR_TICKS_KEY);
        beatrice.getPersistentData().m_128473_(RCT_ANCHOR_X_KEY);
        beatrice.getPersistentData().m_128473_(RCT_ANCHOR_Y_KEY);
        beatrice.getPersistentData().m_128473_(RCT_ANCHOR_Z_KEY);
        beatrice.getPersistentData().m_128473_(RCT_ANCHOR_YAW_KEY);
    }

    private static BeatriceEntity beatrice(Player player, AuraMonsterModVariables.PlayerVariables vars) {
        // Looks up vars.beatriceUUID in the player's server level and returns it only if it is a
        // living BeatriceEntity.
        if (player == null || vars == null || vars.beatriceUUID == null || vars.beatriceUUID.isEmpty()) {
            return null;
        }
        if (!(player.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        try {
            Entity found = server.m_8791_(UUID.fromString(vars.beatriceUUID));
            return found instanceof BeatriceEntity beatrice && beatrice.m_6084_() ? beatrice : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isAuraMonster(Player player) {
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        String technique = ZenmeVioBridge.readString(player, "Technique");
        // A non-blank Technique from the bridge decides the result, even when it names another
        // technique; ZenmevioTechnique is read only when that value is blank.
        if (technique != null && !technique.trim().isEmpty()) {
            return "AuraMonster".equals(technique.trim());
        }
        return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
    }

    private static int cleanVariant(double value) {
        // Rounds first. For example, 1.6 becomes 2, and 2.5 becomes 3, which falls back to 0.
        int variant = (int) Math.round(value);
        return variant >= 0 && variant <= 2 ? variant : 0;
    }

    private static void noBeakoNotice(Player player) {
        long now = player.m_9236_().m_46467_();
        // A missing key reads as 0, so the first notice shows at once; after that it repeats at
        // most every 20 units of m_46467_().
        long next = player.getPersistentData().m_128454_(NO_BEAKO_NOTICE_KEY);
        if (now < next) {
            return;
        }
        player.getPersistentData().m_128356_(NO_BEAKO_NOTICE_KEY, now + 20L);
        player.m_5661_(Component.m_237113_("beako is required for rct"), true);
    }

    // Minecraft yaw in degrees for looking from one point toward another
    private static float yawTo(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        // Example: a target straight along +Z gives atan2(1, 0) = 90°, so yaw 0; a target along +X
        // gives -90.
        return (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
    }
}
