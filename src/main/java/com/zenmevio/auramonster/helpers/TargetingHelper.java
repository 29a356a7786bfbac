/*
 * Finds living targets for aura abilities and keeps two status marks in entity persistent data.
 * findInCone, findRaycast, livingAround and nearestAroundPoint each query living entities in a
 * box. Each then drops the source or centre entity, entities failing m_6084_, Beatrice, shadow-orb
 * and invisible-hand entities, and entities sealed by Ol-shamak, before applying its own geometric
 * filter and ranking. isOwnedByUuid matches an owner string against the entity's UUID string, its
 * OwnableEntity owner and its AuraOwnerUUID tag. The Ul-minya helpers store an expiry plus a
 * centre and radius on a target, and isInsideUlMinyaArea tests a horizontal circle around such a
 * centre.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.InvisibleProvidenceHandEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Инструменты поиска целей. Служебные сущности ауры и запечатанные цели пропускаются.
 */
public final class TargetingHelper {
    /**
     * Persistent-data keys for the Ul-minya bind: expiry game time, the three centre coordinates
     * and the radius, all written together by markUlMinyaBound.
     */
    private static final String UL_MINYA_BOUND_UNTIL = "AuraUlMinyaBoundUntil";
    private static final String UL_MINYA_BOUND_X = "AuraUlMinyaBoundX";
    private static final String UL_MINYA_BOUND_Y = "AuraUlMinyaBoundY";
    private static final String UL_MINYA_BOUND_Z = "AuraUlMinyaBoundZ";
    private static final String UL_MINYA_BOUND_RADIUS = "AuraUlMinyaBoundRadius";

    private TargetingHelper() {
    }

    /** Цель в конусе взгляда, ближайшая к его оси. */
    public static LivingEntity findInCone(Entity source, double range, double maxAngleDegrees) {
        if (source == null) return null;
        Level level = source.m_9236_();
        Vec3 eye = source.m_146892_();
        Vec3 look = source.m_20154_().m_82541_();
        // The cone test compares cosines: maxAngleDegrees 30 gives a minimum dot of about 0.866,
        // so a target straight ahead (dot 1.0) passes and one 45 degrees off (dot about 0.707) is
        // skipped.
        double minimumDot = Math.cos(Math.toRadians(maxAngleDegrees));
        LivingEntity best = null;
        // -1.0 is the lowest possible cosine, so any candidate that passes the cone check can
        // become the first best.
        double bestDot = -1.0;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity candidate : level.m_45976_(LivingEntity.class,
                new AABB(eye, eye).m_82400_(range))) {
            if (candidate == source || !candidate.m_6084_() || isAuraHelper(candidate)
                    || isOlShamakSealed(candidate)) continue;
            // Only a LivingEntity source gets the m_142582_ check; other sources skip it.
            if (source instanceof LivingEntity livingSource && !livingSource.m_142582_(candidate)) continue;

            // Aims at a point raised by half of m_20206_ above the candidate's position rather
            // than at the position itself.
            Vec3 center = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0);
            Vec3 toTarget = center.m_82546_(eye);
            double distanceSq = toTarget.m_82556_();
            // Skips a candidate sitting at the eye, whose direction cannot be normalised, and any
            // beyond range, since the query box is a cube whose corners reach farther than range.
            if (distanceSq < 1.0e-7 || distanceSq > range * range) continue;
            double dot = toTarget.m_82541_().m_82526_(look);
            if (dot < minimumDot) continue;
            // Предпочитаем цель ближе к оси взгляда; при равном угле — ближайшую.
            if (dot > bestDot + 1.0e-9
                    || (Math.abs(dot - bestDot) < 1.0e-9 && distanceSq < bestDistance)) {
                best = candidate;
                bestDot = dot;
                bestDistance = distanceSq;
            }
        }
        return best;
    }

    /** Ближайшая цель на луче взгляда, не закрытая блоками. */
    public static LivingEntity findRaycast(Entity source, double range, double tolerance) {
        if (source == null) return null;
        Level level = source.m_9236_();
        Vec3 eye = source.m_146892_();
        Vec3 end = eye.m_82549_(source.m_20154_().m_82541_().m_82490_(range));
        HitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        // blockDistance is squared like the candidate distances below, so the first block hit caps
        // which candidates can win; on a miss the cap is range squared.
        double blockDistance = block.m_6662_() == HitResult.Type.MISS ? range * range
                : eye.m_82557_(block.m_82450_());

        LivingEntity best = null;
        double bestDistance = blockDistance;
        // The box grows by tolerance + 1.0 so entities whose enlarged hit box reaches into the ray
        // are still returned by the query.
        AABB scan = new AABB(eye, end).m_82400_(tolerance + 1.0);
        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, scan)) {
            if (candidate == source || !candidate.m_6084_() || isAuraHelper(candidate)
                    || isOlShamakSealed(candidate)) continue;
            AABB hitBox = candidate.m_20191_().m_82400_(tolerance);
            // A candidate counts only if the eye-to-end segment hits its box inflated by
            // tolerance; an empty Optional means a miss.
            if (hitBox.m_82371_(eye, end).isEmpty()) continue;
            // A candidate whose mid-height point lies beyond the block hit never beats
            // bestDistance, so blocks shield targets behind them.
            double distance = eye.m_82557_(candidate.m_20182_()
                    .m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0));
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Returns a nearest-first list, empty for a null centre; the box query is cut down to a sphere
     * by comparing m_20280_ with radius squared.
     */
    public static List<LivingEntity> livingAround(Entity center, double radius) {
        List<LivingEntity> result = new ArrayList<>();
        if (center == null) return result;
        for (LivingEntity candidate : center.m_9236_().m_45976_(LivingEntity.class,
                center.m_20191_().m_82400_(radius))) {
            if (candidate != center && candidate.m_6084_() && !isAuraHelper(candidate)
                    && !isOlShamakSealed(candidate)
                    && candidate.m_20280_(center) <= radius * radius) result.add(candidate);
        }
        result.sort(Comparator.comparingDouble(center::m_20280_));
        return result;
    }

    /** Ближайшая живая цель к точке в пределах радиуса. */
    public static LivingEntity nearestAroundPoint(Entity source, Vec3 center, double radius) {
        if (source == null || center == null) return null;
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : source.m_9236_().m_45976_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius))) {
            if (candidate == source || !candidate.m_6084_() || isAuraHelper(candidate)
                    || isOlShamakSealed(candidate)) continue;
            double distance = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0)
                    .m_82557_(center);
            if (distance <= radius * radius && distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Public access to the same helper-type check that the target searches use to skip entities.
     */
    public static boolean isAuraHelperEntity(LivingEntity entity) {
        return isAuraHelper(entity);
    }

    public static boolean isOwnedBy(Entity entity, Entity player) {
        return player != null && isOwnedByUuid(entity, player.m_20149_());
    }

    /**
     * Checks in order: the entity's own UUID string, so an entity counts as owned by itself;
     * AuraOwnerUUID on a Beatrice; an OwnableEntity owner id; then AuraOwnerUUID on any entity. A
     * null entity or a null or empty owner never matches.
     */
    public static boolean isOwnedByUuid(Entity entity, String ownerUuid) {
        if (entity == null || ownerUuid == null || ownerUuid.isEmpty()) return false;
        if (ownerUuid.equals(entity.m_20149_())) return true;
        if (entity instanceof BeatriceEntity
                && ownerUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID"))) return true;
        if (entity instanceof OwnableEntity ownable) {
            UUID ownerId = ownable.m_21805_();
            if (ownerId != null && ownerUuid.equals(ownerId.toString())) return true;
        }
        return ownerUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID"));
    }

    /** Цель запечатана Ол-шамаком, пока её счётчик тиков больше нуля. */
    public static boolean isOlShamakSealed(Entity entity) {
        return entity != null && entity.getPersistentData().m_128451_("AuraOlShamakTicks") > 0;
    }

    /** Цель связана Ул-миньей до сохранённого игрового времени. */
    public static boolean isUlMinyaBound(Entity entity) {
        // The stored expiry must be strictly greater than the level's m_46467_, so the bind no
        // longer holds once that value reaches until.
        return entity != null
                && entity.getPersistentData().m_128454_(UL_MINYA_BOUND_UNTIL) > entity.m_9236_().m_46467_();
    }

    /**
     * Writes the expiry, centre and radius together; a negative radius is stored as 0, which
     * isInsideUlMinyaArea rejects if it is passed back.
     */
    public static void markUlMinyaBound(LivingEntity target, Vec3 center, double radius, long until) {
        if (target == null || center == null) return;
        target.getPersistentData().m_128356_(UL_MINYA_BOUND_UNTIL, until);
        target.getPersistentData().m_128347_(UL_MINYA_BOUND_X, center.f_82479_);
        target.getPersistentData().m_128347_(UL_MINYA_BOUND_Y, center.f_82480_);
        target.getPersistentData().m_128347_(UL_MINYA_BOUND_Z, center.f_82481_);
        target.getPersistentData().m_128347_(UL_MINYA_BOUND_RADIUS, Math.max(0.0, radius));
    }

    /**
     * Removes all five keys that markUlMinyaBound writes.
     */
    public static void clearUlMinyaBound(LivingEntity target) {
        if (target == null) return;
        target.getPersistentData().m_128473_(UL_MINYA_BOUND_UNTIL);
        target.getPersistentData().m_128473_(UL_MINYA_BOUND_X);
        target.getPersistentData().m_128473_(UL_MINYA_BOUND_Y);
        target.getPersistentData().m_128473_(UL_MINYA_BOUND_Z);
        target.getPersistentData().m_128473_(UL_MINYA_BOUND_RADIUS);
    }

    /**
     * Only horizontal distance is tested; the target's height is ignored.
     */
    public static boolean isInsideUlMinyaArea(LivingEntity target, Vec3 center, double radius) {
        if (target == null || center == null || radius <= 0.0) return false;
        Vec3 targetPos = target.m_20182_();
        double dx = targetPos.f_82479_ - center.f_82479_;
        double dz = targetPos.f_82481_ - center.f_82481_;
        // Запас на половину ширины хитбокса: учитывается край тела, а не только его центр.
        double edgePadding = Math.max(0.35, target.m_20205_() * 0.5);
        // Example: radius 3 and an m_20205_ of 0.6 give padding 0.35 (the larger of 0.35 and 0.3),
        // so a target whose position is up to 3.35 blocks away horizontally counts as inside.
        return dx * dx + dz * dz <= (radius + edgePadding) * (radius + edgePadding);
    }

    /**
     * These three entity types are excluded from every target search in this class and are what
     * isAuraHelperEntity reports.
     */
    private static boolean isAuraHelper(LivingEntity entity) {
        return entity instanceof BeatriceEntity
                || entity instanceof ShadowOrbEntity
                || entity instanceof InvisibleProvidenceHandEntity;
    }

}
