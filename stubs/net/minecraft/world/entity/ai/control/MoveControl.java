// Stand-in for Minecraft's MoveControl (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
	private final Mob mob;
	private Vec3 wanted;
	private double speed;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void m_6849_(double x, double y, double z, double speed) {
		this.wanted = new Vec3(x, y, z);
		this.speed = speed;
	}

	/** Steps straight toward the wanted point (no path finding) and faces it. */
	public void tick() {
		if (wanted == null)
			return;
		Vec3 offset = wanted.m_82546_(mob.m_20182_());
		Vec3 flat = new Vec3(offset.f_82479_, 0.0, offset.f_82481_);
		double step = speed * mob.m_21133_(Attributes.f_22279_);
		if (flat.m_82553_() <= step || step <= 0.0) {
			wanted = null;
			return;
		}
		Vec3 move = flat.m_82541_().m_82490_(step);
		mob.m_20334_(move.f_82479_, mob.m_20184_().f_82480_, move.f_82481_);
		float yaw = (float) Math.toDegrees(Math.atan2(offset.f_82481_, offset.f_82479_)) - 90.0F;
		mob.m_146922_(yaw);
		mob.m_5618_(yaw);
	}
}
