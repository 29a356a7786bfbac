/*
 * Provides the block entity for its block, tied to the registered ROSLON_DOMAIN type, and carries
 * no state of its own.
 */
package com.zenmevio.auramonster.block.entity;

import com.zenmevio.auramonster.registry.AuraMonsterBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RoslonDomainBlockEntity extends BlockEntity {
	public RoslonDomainBlockEntity(BlockPos pos, BlockState state) { super(AuraMonsterBlockEntities.ROSLON_DOMAIN.get(), pos, state); }
}
