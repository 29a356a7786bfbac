// Stand-in for Minecraft's Explosion (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * A blast: picks the breakable blocks within its radius (when it may break blocks) and the entities within twice that, lets
 * Forge's detonate event trim them, then breaks and hurts what is left.
 */
public class Explosion {
	private final Level level;
	private final Entity source;
	private final Vec3 center;
	private final float radius;
	private final boolean destroyBlocks;
	private final List<BlockPos> toBlow = new ArrayList<>();

	public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean destroyBlocks) {
		this.level = level;
		this.source = source;
		this.center = new Vec3(x, y, z);
		this.radius = radius;
		this.destroyBlocks = destroyBlocks;
	}

	public Vec3 getPosition() {
		return center;
	}

	public List<BlockPos> m_46081_() {
		return toBlow;
	}

	/** Collects blocks and entities, posts the detonate event, then applies the blast. */
	public void m_46061_() {
		if (destroyBlocks) {
			BlockPos origin = BlockPos.m_274446_(center);
			int r = (int) Math.ceil(radius);
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					for (int dz = -r; dz <= r; dz++) {
						BlockPos pos = origin.m_7918_(dx, dy, dz);
						BlockState state = level.m_8055_(pos);
						if (dx * dx + dy * dy + dz * dz <= radius * radius && !state.m_60795_()
								&& state.m_60800_(level, pos) >= 0.0F)
							toBlow.add(pos);
					}
				}
			}
		}
		double reach = radius * 2.0;
		List<Entity> entities = level.m_45933_(source, new AABB(center, center).m_82400_(reach));
		MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
		for (BlockPos pos : toBlow)
			level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
		for (Entity entity : entities) {
			double distance = Math.sqrt(entity.m_20238_(center)) / reach;
			if (distance > 1.0)
				continue;
			double impact = 1.0 - distance;
			entity.m_6469_(entity.m_269291_().m_269425_(), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
		}
	}
}
