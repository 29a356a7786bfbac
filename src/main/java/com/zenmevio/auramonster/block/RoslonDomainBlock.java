/*
 * A block whose look comes entirely from its block entity: m_7514_ answers ENTITYBLOCK_ANIMATED
 * whatever the state, and m_142194_ gives each placed block a new RoslonDomainBlockEntity at that
 * block's position and state.
 */
package com.zenmevio.auramonster.block;

import com.zenmevio.auramonster.block.entity.RoslonDomainBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hosts a RoslonDomainBlockEntity. RoslonDomainBlockRenderer draws the whole cube, so the block's
 * own model is not drawn.
 */
public class RoslonDomainBlock extends Block implements EntityBlock {
	public RoslonDomainBlock() {
		super(BlockBehaviour.Properties.m_284310_());
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		// The same shape is returned for every state, so no variant of this block falls back to a
		// block model.
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new RoslonDomainBlockEntity(pos, state);
	}
}
