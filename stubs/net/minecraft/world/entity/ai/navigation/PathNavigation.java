// Stand-in for Minecraft's PathNavigation (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Straight-line following of one entity; no path finding. */
public class PathNavigation {
	private final Mob mob;
	private Entity following;
	private double speed;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean m_5624_(Entity entity, double speed) {
		this.following = entity;
		this.speed = speed;
		return true;
	}

	public boolean m_26572_() {
		return following == null;
	}

	public void m_26573_() {
		this.following = null;
	}

	public void tick() {
		if (following == null)
			return;
		if (!following.m_6084_() || mob.m_20280_(following) < 1.0) {
			following = null;
			return;
		}
		mob.m_21566_().m_6849_(following.m_20185_(), following.m_20186_(), following.m_20189_(), speed);
	}
}
