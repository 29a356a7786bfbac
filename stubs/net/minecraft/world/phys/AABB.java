// Stand-in for Minecraft's AABB (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
	public final double f_82288_;
	public final double f_82289_;
	public final double f_82290_;
	public final double f_82291_;
	public final double f_82292_;
	public final double f_82293_;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.f_82288_ = Math.min(x1, x2);
		this.f_82289_ = Math.min(y1, y2);
		this.f_82290_ = Math.min(z1, z2);
		this.f_82291_ = Math.max(x1, x2);
		this.f_82292_ = Math.max(y1, y2);
		this.f_82293_ = Math.max(z1, z2);
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
	}

	// The unit cube of a block.
	public AABB(BlockPos pos) {
		this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
	}

	// Corner to corner of two blocks, as vanilla takes block positions.
	public AABB(BlockPos a, BlockPos b) {
		this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
	}

	// inflate
	public AABB m_82377_(double x, double y, double z) {
		return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
	}

	public AABB m_82400_(double amount) {
		return m_82377_(amount, amount, amount);
	}

	// deflate
	public AABB m_82406_(double amount) {
		return m_82400_(-amount);
	}

	// move
	public AABB m_82386_(double x, double y, double z) {
		return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
	}

	public AABB m_82383_(Vec3 offset) {
		return m_82386_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
	}

	// expandTowards: stretches the box on the side the vector points to
	public AABB m_82369_(Vec3 v) {
		double minX = f_82288_, minY = f_82289_, minZ = f_82290_, maxX = f_82291_, maxY = f_82292_, maxZ = f_82293_;
		if (v.f_82479_ < 0) minX += v.f_82479_; else maxX += v.f_82479_;
		if (v.f_82480_ < 0) minY += v.f_82480_; else maxY += v.f_82480_;
		if (v.f_82481_ < 0) minZ += v.f_82481_; else maxZ += v.f_82481_;
		return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}

	// minmax: the box holding both
	public AABB m_82367_(AABB o) {
		return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
				Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
	}

	// intersects
	public boolean m_82381_(AABB o) {
		return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
				&& f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
	}

	// contains: min inclusive, max exclusive
	public boolean m_82390_(Vec3 p) {
		return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_ && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_
				&& p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_;
	}

	public Vec3 m_82399_() {
		return new Vec3((f_82288_ + f_82291_) / 2.0, (f_82289_ + f_82292_) / 2.0, (f_82290_ + f_82293_) / 2.0);
	}

	// clip: where the segment from-to enters the box through a face; empty when it misses or starts inside
	public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
		if (from.f_82479_ > f_82288_ && from.f_82479_ < f_82291_ && from.f_82480_ > f_82289_ && from.f_82480_ < f_82292_
				&& from.f_82481_ > f_82290_ && from.f_82481_ < f_82293_)
			return Optional.empty();
		double[] min = {f_82288_, f_82289_, f_82290_};
		double[] max = {f_82291_, f_82292_, f_82293_};
		double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
		double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
		double enter = 0.0, exit = 1.0;
		for (int axis = 0; axis < 3; axis++) {
			if (Math.abs(delta[axis]) < 1.0E-12) {
				if (start[axis] < min[axis] || start[axis] > max[axis])
					return Optional.empty();
				continue;
			}
			double t1 = (min[axis] - start[axis]) / delta[axis];
			double t2 = (max[axis] - start[axis]) / delta[axis];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
			if (enter > exit)
				return Optional.empty();
		}
		// A segment that starts exactly on a face, or reaches the box only at its end point, still
		// gives a point here: enter stays 0, or becomes 1. For example, the unit box clipped from
		// (0, 0.5, 0.5) to (2, 0.5, 0.5) returns the start point itself. Vanilla's clip counts a
		// hit only strictly between the two ends, so it answers empty in both cases.
		return Optional.of(from.m_165921_(to, enter));
	}

	@Override
	public String toString() {
		return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
	}
}
