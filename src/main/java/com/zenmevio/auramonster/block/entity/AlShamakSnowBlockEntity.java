/*
 * Provides the block entity for its block, tied to the registered AL_SHAMAK_SNOW type, and carries
 * no state of its own.
 */
package com.zenmevio.auramonster.block.entity;

import com.zenmevio.auramonster.registry.AuraMonsterBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AlShamakSnowBlockEntity extends BlockEntity {
	public AlShamakSnowBlockEntity(BlockPos pos, BlockState state) { super(AuraMonsterBlockEntities.AL_SHAMAK_SNOW.get(), pos, state); }
}
