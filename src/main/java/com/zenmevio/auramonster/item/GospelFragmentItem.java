/*
 * Turns a player's gathered fragments into one incomplete gospel when the item is used on the
 * server side. m_7203_ reads the required amount from AuraBalance and counts matching stacks with
 * countFragments. Only when there are enough does it remove them with removeFragments and hand
 * over the new gospel, and both helpers walk the same main list and then the off-hand, so they
 * agree on what is counted.
 */
package com.zenmevio.auramonster.item;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.init.AuraMonsterModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class GospelFragmentItem extends Item {
	public GospelFragmentItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);
		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResultHolder.m_19098_(stack);
		// Clamped to at least 1, so a setting of 0 or below still asks for one fragment.
		int required = Math.max(1, AuraBalance.getInt("forbidden.fragments_per_gospel"));
		if (countFragments(serverPlayer) < required) {
			serverPlayer.m_5661_(
					Component.m_237113_("you need " + required + " gospel fragments"), true);
			return InteractionResultHolder.m_19100_(stack);
		}
		// When f_35937_ is set, the fragments are kept but the gospel is still given.
		if (!serverPlayer.m_150110_().f_35937_)
			removeFragments(serverPlayer, required);
		ItemStack gospel = new ItemStack(AuraMonsterModItems.INCOMPLETE_GOSPEL.get());
		// If m_36054_ returns false, the gospel is passed to m_36176_ instead.
		if (!serverPlayer.m_150109_().m_36054_(gospel))
			serverPlayer.m_36176_(gospel, false);
		serverPlayer.m_5661_(Component.m_237113_("the fragments form an incomplete gospel"), true);
		return InteractionResultHolder.m_19096_(stack);
	}

	/**
	 * Sums stack sizes: for example, main-list stacks of 10 and 5 plus 3 in the off-hand give 18.
	 */
	private static int countFragments(ServerPlayer player) {
		int count = 0;
		for (ItemStack item : player.m_150109_().f_35974_)
			if (item.m_150930_(AuraMonsterModItems.GOSPEL_FRAGMENT.get()))
				count += item.m_41613_();
		ItemStack offhand = player.m_21206_();
		if (offhand.m_150930_(AuraMonsterModItems.GOSPEL_FRAGMENT.get()))
			count += offhand.m_41613_();
		return count;
	}

	private static void removeFragments(ServerPlayer player, int count) {
		int remaining = count;
		for (ItemStack item : player.m_150109_().f_35974_) {
			if (remaining <= 0)
				return;
			if (!item.m_150930_(AuraMonsterModItems.GOSPEL_FRAGMENT.get()))
				continue;
			// Takes from each stack in list order until the need is met: needing 12 from stacks of
			// 5 and 10 takes 5, then 7, leaving 3.
			int taken = Math.min(remaining, item.m_41613_());
			item.m_41774_(taken);
			remaining -= taken;
		}
		ItemStack offhand = player.m_21206_();
		if (remaining > 0 && offhand.m_150930_(AuraMonsterModItems.GOSPEL_FRAGMENT.get()))
			offhand.m_41774_(Math.min(remaining, offhand.m_41613_()));
	}
}
