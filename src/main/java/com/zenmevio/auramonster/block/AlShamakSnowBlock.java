package com.zenmevio.auramonster.block;

import com.zenmevio.auramonster.block.entity.AlShamakSnowBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Al Shamak domain floor: a full cube whose AlShamakSnowBlockEntity lets the snow renderer
 * draw on its top face.
 */
public class AlShamakSnowBlock extends Block implements EntityBlock {
	public AlShamakSnowBlock() {
		super(BlockBehaviour.Properties.m_284310_());
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new AlShamakSnowBlockEntity(pos, state);
	}
}
