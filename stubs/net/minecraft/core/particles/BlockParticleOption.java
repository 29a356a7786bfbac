// Stand-in for Minecraft's BlockParticleOption (not served here): plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Particles that look like a block state (breaking bits). */
public class BlockParticleOption implements ParticleOptions {
	private final ParticleType<BlockParticleOption> type;
	private final BlockState state;

	public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
		this.type = type;
		this.state = state;
	}
}
