// Stand-in for Minecraft's ChorusFruitItem (not served here): plain replacement written for the host start's eating.
package net.minecraft.world.item;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

/** Eaten over 32 ticks, hungry or not; once eaten, the eater is teleported to a random spot up to 8 blocks away. */
public class ChorusFruitItem extends Item {
	public ChorusFruitItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		player.startUsingItem(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	@Override
	public int useDuration(ItemStack stack) {
		return 32;
	}

	/** One fruit is eaten (kept in creative); up to 16 spots are tried, and Forge's event may stop the teleport. */
	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		if (!(entity instanceof Player player && player.m_150110_().f_35937_))
			stack.m_41774_(1);
		if (level.m_5776_())
			return stack;
		for (int i = 0; i < 16; i++) {
			double x = entity.m_20185_() + (entity.m_217043_().m_188500_() - 0.5) * 16.0;
			double y = Mth.m_14008_(entity.m_20186_() + entity.m_217043_().m_188503_(16) - 8, level.m_141937_(), level.m_151558_() - 1);
			double z = entity.m_20189_() + (entity.m_217043_().m_188500_() - 0.5) * 16.0;
			EntityTeleportEvent.ChorusFruit event = new EntityTeleportEvent.ChorusFruit(entity, x, y, z);
			if (MinecraftForge.EVENT_BUS.post(event)
					|| entity.randomTeleport(event.getTargetX(), event.getTargetY(), event.getTargetZ()))
				break;
		}
		return stack;
	}
}
