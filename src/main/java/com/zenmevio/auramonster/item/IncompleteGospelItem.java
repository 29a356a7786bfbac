/*
 * Runs a two-step ritual for a single gospel item: using it on the server marks the stack as
 * opening, plays the open animation and a haze effect, and schedules finishOpening OPEN_TICKS
 * later. The NBT flag and start time written by m_7203_ are the shared state, and finishOpening
 * finds the flagged stack again and clears them before acting. It then either raises the stored
 * health bonus or sets the player's technique, depending on hasAuraMonster, and uses up the stack
 * on success unless f_35937_ is set.
 */
package com.zenmevio.auramonster.item;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.ClientItemDispatch;
import com.zenmevio.auramonster.network.GospelHazeMessage;
import com.zenmevio.auramonster.procedures.BeakoPocketDoorProcedure;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class IncompleteGospelItem extends Item implements GeoItem {
	private static final String OPENING_KEY = "AuraGospelOpening";
	private static final String OPENING_SINCE_KEY = "AuraGospelOpeningSince";
	/**
	 * Serves both as the delay before finishOpening and as the age after which a left-over flag
	 * stops blocking use.
	 */
	private static final int OPEN_TICKS = 60;
	private static final int GOSPEL_AWAKENING_TICKS = 500;
	private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("animation.gospel.open");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public IncompleteGospelItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
		// Needed so the triggerAnim call made from the server in m_7203_ can be synced by
		// GeckoLib.
		SingletonGeoAnimatable.registerSyncedAnimatable(this);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The handler always returns PlayState.STOP, so this controller shows nothing until "open"
		// is triggered, and the names "main" and "open" must match the triggerAnim call.
		controllers.add(new AnimationController<>(this, "main", 0, state -> PlayState.STOP).triggerableAnim("open", OPEN));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		ClientItemDispatch.incompleteGospel(consumer);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(stack);
		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResultHolder.m_19098_(stack);
		// Values below 0.5 count as off, and finishOpening checks the same setting again when it
		// runs.
		if (AuraBalance.get("forbidden.enabled") < 0.5) {
			serverPlayer.m_5661_(Component.m_237113_("the gospel stays silent"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		CompoundTag tag = stack.m_41784_();
		// The flag blocks a second use while the delayed finish is pending, so one stack cannot be
		// queued twice. A flag older than OPEN_TICKS, or without a start time, is left over from a
		// finish that never ran and no longer blocks.
		if (tag.m_128471_(OPENING_KEY) && tag.m_128441_(OPENING_SINCE_KEY)
				&& level.m_46467_() - tag.m_128454_(OPENING_SINCE_KEY) <= OPEN_TICKS)
			return InteractionResultHolder.m_19096_(stack);
		// Started at tick 1000, a second use at tick 1060 is still blocked, while one at 1061
		// replaces the flag and queues another finish.
		tag.m_128379_(OPENING_KEY, true);
		tag.m_128356_(OPENING_SINCE_KEY, level.m_46467_());

		if (level instanceof ServerLevel serverLevel)
			this.triggerAnim(serverPlayer, GeoItem.getOrAssignId(stack, serverLevel), "main", "open");
		final int bookColor = 0x9B2BFF;
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
				new GospelHazeMessage(76, bookColor));
		serverPlayer.m_5661_(Component.m_237113_("the incomplete gospel opens"), true);

		// The task keeps only the player and hand, which is why finishOpening must look the stack
		// up again.
		AuraMonsterMod.queueServerWork(OPEN_TICKS, () -> finishOpening(serverPlayer, hand));
		return InteractionResultHolder.m_19096_(stack);
	}

	private static void finishOpening(ServerPlayer serverPlayer, InteractionHand hand) {
		ItemStack stack = serverPlayer.m_21120_(hand);
		// If the stack was moved out of that hand, any flagged gospel in f_35974_ or f_35976_ is
		// used instead.
		if (!(stack.m_41720_() instanceof IncompleteGospelItem) || !isOpening(stack))
			stack = findOpeningStack(serverPlayer);
		if (!(stack.m_41720_() instanceof IncompleteGospelItem))
			return;

		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128471_(OPENING_KEY))
			return;
		// Both keys are cleared before any other check, so every later exit, refusals included,
		// leaves the stack usable again.
		tag.m_128473_(OPENING_KEY);
		tag.m_128473_(OPENING_SINCE_KEY);
		if (AuraBalance.get("forbidden.enabled") < 0.5) {
			serverPlayer.m_5661_(Component.m_237113_("the gospel stays silent"), true);
			return;
		}

		AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(serverPlayer);
		if (hasAuraMonster(serverPlayer, vars)) {
			double bonus = Math.max(0.0, AuraBalance.get("beako.gospel_health_bonus"));
			if (bonus <= 0.0) {
				serverPlayer.m_5661_(Component.m_237113_("the gospel stays silent"), true);
				return;
			}
			double nextBonus = vars.beakoGospelHealthBonus + bonus;
			double capMultiplier = AuraBalance.get("beako.gospel_health_cap_multiplier");
			// A multiplier of 0 or less means no cap. Otherwise the bonus is capped at the health
			// above the base: base 40 and multiplier 1.5 give 20, so a stored 18 plus a bonus of 4
			// is cut to 20.
			if (capMultiplier > 0.0) {
				double baseHealth = Math.max(1.0, AuraBalance.get("beako.health"));
				double maxBonus = Math.max(0.0, baseHealth * capMultiplier - baseHealth);
				// With a multiplier at or below 1 the cap is 0, so any stored bonus of 0 or more
				// is refused here, and refusals do not consume the stack.
				if (vars.beakoGospelHealthBonus >= maxBonus) {
					serverPlayer.m_5661_(Component.m_237113_("beako's contract cannot deepen further"), true);
					return;
				}
				nextBonus = Math.min(nextBonus, maxBonus);
			}
			vars.beakoGospelHealthBonus = nextBonus;
			vars.syncPlayerVariables(serverPlayer);
			serverPlayer.m_5661_(Component.m_237113_("beako's contract deepens"), true);
			consumeOrCloseCreative(serverPlayer, stack);
			return;
		}

		// Stores the technique in the player variables and also sets it through ZenmeVioBridge,
		// the source hasAuraMonster reads first.
		vars.ZenmevioTechnique = "AuraMonster";
		vars.syncPlayerVariables(serverPlayer);
		ZenmeVioBridge.run(serverPlayer, "/zenmevio Addon SetTechnique @s AuraMonster");
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
				new GospelHazeMessage(GOSPEL_AWAKENING_TICKS, 0x9B2BFF, true));
		serverPlayer.m_5661_(Component.m_237113_("the incomplete gospel answers you"), true);
		consumeOrCloseCreative(serverPlayer, stack);
		BeakoPocketDoorProcedure.closeForbiddenDiscoveryFor(serverPlayer);
	}

	private static void consumeOrCloseCreative(ServerPlayer serverPlayer, ItemStack stack) {
		// Only the f_35937_ check decides consumption, and the stack is shrunk by one in place.
		if (!serverPlayer.m_150110_().f_35937_)
			stack.m_41774_(1);
	}

	private static ItemStack findOpeningStack(ServerPlayer serverPlayer) {
		// Checks f_35974_ before f_35976_ and returns the first flagged gospel, or f_41583_ when
		// none is flagged.
		for (ItemStack item : serverPlayer.m_150109_().f_35974_)
			if (item.m_41720_() instanceof IncompleteGospelItem && isOpening(item))
				return item;
		for (ItemStack item : serverPlayer.m_150109_().f_35976_)
			if (item.m_41720_() instanceof IncompleteGospelItem && isOpening(item))
				return item;
		return ItemStack.f_41583_;
	}

	private static boolean isOpening(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// A stack with no tag counts as not opening.
		return tag != null && tag.m_128471_(OPENING_KEY);
	}

	private static boolean hasAuraMonster(ServerPlayer player, AuraMonsterModVariables.PlayerVariables vars) {
		String technique = ZenmeVioBridge.readString(player, "Technique");
		// A non-blank bridge value wins and is compared trimmed, so " AuraMonster " matches, but
		// any other technique returns false even when the stored variable says AuraMonster.
		if (technique != null && !technique.trim().isEmpty())
			return "AuraMonster".equals(technique.trim());
		// Only when the bridge value is null or blank does the stored variable decide, compared
		// exactly.
		return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
	}
}
