// Stand-in for PlayerAnimator's PlayerAnimationAccess (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Each client player's animation layers, made by the registered factories the first time the
 * player is asked for, and ticked, lowest priority first, at the end of every client tick.
 */
public final class PlayerAnimationAccess {
	private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

	static {
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, event -> {
			if (event.phase == TickEvent.Phase.END)
				tickAll();
		});
	}

	private PlayerAnimationAccess() {
	}

	public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
		return DATA.computeIfAbsent(player, PlayerAssociatedAnimationData::new);
	}

	private static synchronized void tickAll() {
		for (PlayerAssociatedAnimationData data : DATA.values())
			data.layers.values().forEach(IAnimation::tick);
	}

	public static final class PlayerAssociatedAnimationData {
		private final Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();

		private PlayerAssociatedAnimationData(AbstractClientPlayer player) {
			for (PlayerAnimationFactory.FactoryHolder.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries()) {
				IAnimation layer = entry.factory().invoke(player);
				if (layer != null)
					layers.put(entry.id(), layer);
			}
		}

		public IAnimation get(ResourceLocation id) {
			return layers.get(id);
		}
	}
}
