// Stand-in for Minecraft's BlockItem (not served here): plain replacement written for the host start's block placing.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

/** The item of a block: used on a block, it places its block as a player does. */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
	}

	/** Blocks without a collision shape (air, light, fire, lava here) are replaced by a placed block. */
	public static boolean replaceable(Level level, BlockPos pos) {
		return level.m_46739_(pos) && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
	}

	/**
	 * Into the clicked block when it is replaceable, else beside it on the clicked face, where no living entity stands;
	 * one item is used up unless the player builds in creative. Forge's part: once the block is set, EntityPlaceEvent
	 * is posted with what was there before; cancelled, the blocks (a door's upper half too) are put back and the item
	 * is kept.
	 */
	@Override
	public InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
		Level level = player.m_9236_();
		BlockPos pos = replaceable(level, hit.m_82425_()) ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.m_82434_());
		BlockState state = replaceable(level, pos) ? block.stateForPlacement(level, pos, player) : null;
		if (state == null || level.m_45933_(null, new AABB(pos)).stream().anyMatch(entity -> entity instanceof LivingEntity))
			return InteractionResult.FAIL;
		BlockState against = level.m_8055_(hit.m_82425_());
		BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
		BlockSnapshot above = BlockSnapshot.create(level.m_46472_(), level, pos.m_7494_());
		level.m_7731_(pos, state, 3);
		block.setPlacedBy(level, pos, state);
		if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player))) {
			level.m_7731_(above.getPos(), above.getReplacedBlock(), 3);
			level.m_7731_(pos, snapshot.getReplacedBlock(), 3);
			return InteractionResult.FAIL;
		}
		if (!player.m_150110_().f_35937_)
			player.m_21120_(hand).m_41774_(1);
		return InteractionResult.m_19078_(level.m_5776_());
	}
}
