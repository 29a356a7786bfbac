// Stand-in for PlayerAnimator's PlayerAnimationFactory (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Makes one animation layer for each client player, stored under an id. */
@FunctionalInterface
public interface PlayerAnimationFactory {
	FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

	IAnimation invoke(AbstractClientPlayer player);

	final class FactoryHolder {
		record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
		}

		private final List<Entry> factories = new ArrayList<>();

		private FactoryHolder() {
		}

		public synchronized void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
			factories.add(new Entry(id, priority, factory));
			factories.sort(Comparator.comparingInt(Entry::priority));
		}

		synchronized List<Entry> entries() {
			return List.copyOf(factories);
		}
	}
}
