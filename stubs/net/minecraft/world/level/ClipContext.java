// Stand-in for Minecraft's ClipContext (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another and what it stops at. */
public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;
	private final Entity entity;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.entity = entity;
	}

	public Vec3 m_45702_() {
		return from;
	}

	public Vec3 m_45693_() {
		return to;
	}

	// getBlockShape: blocks here have one shape (their collision box), which serves as the outline too
	public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
		return state.m_60812_(level, pos);
	}

	public enum Block {
		COLLIDER, OUTLINE
	}

	// No fluid stops a ray here.
	public enum Fluid {
		NONE
	}
}
