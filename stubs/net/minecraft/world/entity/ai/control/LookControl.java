// Stand-in for Minecraft's LookControl (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	private final Mob mob;
	private Entity lookAt;
	private float maxYaw;
	private float maxPitch;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
		this.lookAt = entity;
		this.maxYaw = maxYaw;
		this.maxPitch = maxPitch;
	}

	/** Turns the head toward the looked-at entity's eyes, at most the given degrees per tick. */
	public void tick() {
		if (lookAt == null)
			return;
		double dx = lookAt.m_20185_() - mob.m_20185_();
		double dy = lookAt.m_20188_() - mob.m_20188_();
		double dz = lookAt.m_20189_() - mob.m_20189_();
		float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
		float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
		mob.m_5616_(approach(mob.m_6080_(), yaw, maxYaw));
		mob.m_146926_(approach(mob.m_146909_(), pitch, maxPitch));
		lookAt = null;
	}

	private static float approach(float from, float to, float max) {
		float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
		return from + Math.max(-max, Math.min(max, delta));
	}
}
