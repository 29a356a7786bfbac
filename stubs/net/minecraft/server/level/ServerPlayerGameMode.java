// Stand-in for Minecraft's ServerPlayerGameMode (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** What a player's clicks do on the server, with Forge's interact and block events first. */
public class ServerPlayerGameMode {
	/** Right click in the air: the item's use, whose resulting stack goes back into the hand. */
	public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
		if (MinecraftForge.EVENT_BUS.post(event))
			return event.getCancellationResult();
		if (stack.m_41619_())
			return InteractionResult.PASS;
		InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, hand);
		if (result.m_19095_() != stack)
			player.m_21008_(hand, result.m_19095_());
		return result.m_19089_();
	}

	/** Right click on a block: the block's use unless Forge denies it, then the item's use on the block, then in the air. */
	public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
			BlockHitResult hit) {
		PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand,
				hit.m_82425_(), hit);
		if (MinecraftForge.EVENT_BUS.post(event))
			return event.getCancellationResult();
		if (event.getUseBlock() != Event.Result.DENY) {
			InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
			if (used != InteractionResult.PASS)
				return used;
		}
		if (event.getUseItem() == Event.Result.DENY)
			return InteractionResult.PASS;
		InteractionResult placed = stack.m_41720_().useOn(player, hand, hit);
		return placed != InteractionResult.PASS ? placed : m_6261_(player, level, stack, hand);
	}

	/** Left click held on a block until it breaks: Forge's LeftClickBlock, then BreakEvent; the block goes unless cancelled. */
	public boolean m_9280_(ServerPlayer player, BlockPos pos) {
		Level level = player.m_9236_();
		if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
				PlayerInteractEvent.LeftClickBlock.Action.START)))
			return false;
		if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player)))
			return false;
		return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
	}
}
