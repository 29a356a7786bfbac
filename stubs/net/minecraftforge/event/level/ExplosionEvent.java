// Stand-in for Forge's ExplosionEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
	private final Level level;
	private final Explosion explosion;

	public ExplosionEvent(Level level, Explosion explosion) {
		this.level = level;
		this.explosion = explosion;
	}

	public Level getLevel() {
		return level;
	}

	public Explosion getExplosion() {
		return explosion;
	}

	/** Posted after the explosion has picked its blocks and entities; listeners may remove some. */
	public static class Detonate extends ExplosionEvent {
		public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
			super(level, explosion);
		}

		/** The explosion's own list, so removals here spare those blocks. */
		public List<BlockPos> getAffectedBlocks() {
			return getExplosion().m_46081_();
		}
	}
}
