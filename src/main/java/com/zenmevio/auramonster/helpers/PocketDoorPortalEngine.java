/*
 * Detects when an entity passes through a pocket-room door marker, and maps positions and vectors
 * from one door's frame to another's. crossed builds a horizontal normal from the marker's facing
 * and a side axis perpendicular to it. It limits the entity to a box around the marker, then
 * accepts either a drop of the normal distance past a threshold or a plane hit along the movement
 * segment. transformCrossingPoint and transformVector reuse the same two axes to re-express a
 * point or vector in the destination door's frame, and yaw and pitch turn a vector into angles in
 * degrees.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Шлюз для карманных комнат.
 *
 * Проход определяется по пересечению вертикальной плоскости двери между предыдущей и текущей
 * позицией. Переброс строится как трансформация из базиса двери-источника в базис двери-назначения.
 */
public final class PocketDoorPortalEngine {
    /**
     * Mode string that a holder must report, through clientMode or the AuraVfxMode persistent key,
     * to count as a door marker.
     */
    public static final String MARKER_MODE = "pocket_marker";

    /**
     * Limits of the crossing box relative to the marker's position: WIDTH either way along the
     * side axis, HEIGHT_DOWN below and HEIGHT_UP above.
     */
    private static final double WIDTH = 0.92;
    private static final double HEIGHT_DOWN = 1.20;
    private static final double HEIGHT_UP = 1.35;

    private PocketDoorPortalEngine() {
    }

    /**
     * A null holder, or one failing m_6084_, gives false, so callers can pass an unchecked holder
     * straight in.
     */
    public static boolean isMarker(AuraVfxHolderEntity holder) {
        return holder != null && holder.m_6084_()
                && (MARKER_MODE.equals(holder.clientMode())
                || MARKER_MODE.equals(holder.getPersistentData().m_128461_("AuraVfxMode")));
    }

    /**
     * Offsets the point m_82539_ gives for lowerDoor by 0.58 along the facing and 1.0 upward; a
     * facing with x step 1 and z step 0 gives an offset of (0.58, 1.0, 0).
     */
    public static Vec3 portalFacePoint(BlockPos lowerDoor, Direction facing) {
        return Vec3.m_82539_(lowerDoor).m_82520_(facing.m_122429_() * 0.58, 1.0,
                facing.m_122431_() * 0.58);
    }

    public static boolean crossed(Entity entity, AuraVfxHolderEntity holder, Vec3 previous) {
        if (entity == null || !isMarker(holder) || previous == null) {
            return false;
        }
        Vec3 current = entity.m_20182_();
        Vec3 normal = horizontal(holder.clientFacing());
        // side is the normal turned a quarter turn in the horizontal plane: a normal of (1,0,0)
        // gives a side of (0,0,-1).
        Vec3 side = sideOf(normal);

        Vec3 rel = current.m_82546_(holder.m_20182_());
        // Signed distances from the marker plane, positive in front of the door along its facing;
        // they are computed for both the current and previous positions so movement across the
        // plane can be seen.
        double currentNormal = rel.m_82526_(normal);
        double previousNormal = previous.m_82546_(holder.m_20182_()).m_82526_(normal);
        double currentSide = rel.m_82526_(side);

        // Positions outside the box are rejected first, so passing beside or above the door never
        // counts even when the plane is crossed.
        if (Math.abs(currentSide) > WIDTH || rel.f_82480_ < -HEIGHT_DOWN || rel.f_82480_ > HEIGHT_UP) {
            return false;
        }

        // Прямой переход через порог между двумя позициями.
        if (previousNormal > 0.20 && currentNormal <= 0.20 && previousNormal > currentNormal) {
            return true;
        }

        // Непрерывная проверка пересечения плоскости вдоль отрезка движения.
        Vec3 movement = current.m_82546_(previous);
        // A step this small cannot define a segment, so a stationary entity can only cross through
        // the threshold test above.
        if (movement.m_82556_() < 1.0e-7) {
            return false;
        }
        double normalMove = normal.m_82526_(movement);
        if (Math.abs(normalMove) < 1.0e-7) {
            return false;
        }
        // t is where the movement segment meets the plane: previousNormal 0.5 and normalMove -1.0
        // give t = 0.5, halfway along the step. The 0.18 margin either side tolerates slight
        // overshoot, and the hit point is clamped onto the segment before the box check.
        double t = -previousNormal / normalMove;
        if (t < -0.18 || t > 1.18) {
            return false;
        }
        Vec3 atPlane = previous.m_82549_(movement.m_82490_(Mth.m_14008_(t, 0.0, 1.0)))
                .m_82546_(holder.m_20182_());
        // previousNormal > currentNormal keeps only front-to-back passes, so an entity moving out
        // through the plane from behind is ignored.
        return Math.abs(atPlane.m_82526_(side)) <= WIDTH
                && atPlane.f_82480_ >= -HEIGHT_DOWN && atPlane.f_82480_ <= HEIGHT_UP
                && previousNormal > currentNormal;
    }

    /** Переносит точку спереди двери-источника в соответствующую позицию спереди двери-назначения. */
    public static Vec3 transformCrossingPoint(Vec3 point, Vec3 source, Direction sourceFacing,
                                              BlockPos destinationDoor, Direction destinationFacing) {
        Vec3 sourceNormal = horizontal(sourceFacing);
        Vec3 sourceSide = sideOf(sourceNormal);
        Vec3 destNormal = horizontal(destinationFacing);
        // Боковая ось двери назначения строится от обращённой нормали.
        Vec3 destSide = sideOf(destNormal.m_82490_(-1.0));

        Vec3 rel = point.m_82546_(source);
        // normal is the depth behind the source plane, floored at 0.72, so the exit point is
        // always at least 0.72 out along the destination normal from its face point. Side and
        // height are clamped to ±0.55 and -1.05..0.85 so the arrival stays inside the doorway.
        double normal = Math.max(0.72, -rel.m_82526_(sourceNormal));
        double side = Mth.m_14008_(rel.m_82526_(sourceSide), -0.55, 0.55);
        return portalFacePoint(destinationDoor, destinationFacing)
                .m_82549_(destNormal.m_82490_(normal))
                .m_82549_(destSide.m_82490_(side))
                .m_82520_(0.0, Mth.m_14008_(rel.f_82480_, -1.05, 0.85), 0.0);
    }

    public static Vec3 transformVector(Vec3 vector, Direction sourceFacing, Direction destinationFacing) {
        Vec3 sourceNormal = horizontal(sourceFacing);
        Vec3 sourceSide = sideOf(sourceNormal);
        Vec3 destNormal = horizontal(destinationFacing);
        Vec3 destSide = sideOf(destNormal.m_82490_(-1.0));
        // The normal component is negated on output, so a vector moving into the source door comes
        // out moving away from the destination door, and the vertical part is kept. With both
        // facings at x step 1, the vector (-1,0,0) becomes (1,0,0).
        double normal = vector.m_82526_(sourceNormal);
        double side = vector.m_82526_(sourceSide);
        return destNormal.m_82490_(-normal)
                .m_82549_(destSide.m_82490_(side))
                .m_82520_(0.0, vector.f_82480_, 0.0);
    }

    /**
     * Returns 0 when m_165925_ of the vector is below 1e-7; otherwise atan2(-x, z) in degrees, so
     * +z gives 0 and +x gives -90.
     */
    public static float yaw(Vec3 vector) {
        if (vector.m_165925_() < 1.0e-7) {
            return 0.0F;
        }
        return (float) (Math.atan2(-vector.f_82479_, vector.f_82481_) * 180.0 / Math.PI);
    }

    /**
     * The vertical part is negated before atan2, so upward vectors give negative angles; the
     * result is clamped to ±89.9 degrees.
     */
    public static float pitch(Vec3 vector) {
        double horizontal = Math.sqrt(vector.f_82479_ * vector.f_82479_ + vector.f_82481_ * vector.f_82481_);
        return Mth.m_14036_((float) (Math.atan2(-vector.f_82480_, horizontal) * 180.0 / Math.PI), -89.9F, 89.9F);
    }

    private static Vec3 horizontal(Direction direction) {
        return new Vec3(direction.m_122429_(), 0.0, direction.m_122431_());
    }

    private static Vec3 sideOf(Vec3 normal) {
        return new Vec3(normal.f_82481_, 0.0, -normal.f_82479_);
    }
}
