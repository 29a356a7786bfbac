// Stand-in for Forge's InputEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	/**
	 * Posted when the attack (button 0) or use (button 1) key fires; canceling it stops the vanilla
	 * action, and setSwingHand decides whether the hand still swings.
	 */
	public static class InteractionKeyMappingTriggered extends InputEvent {
		private final int button;
		private final InteractionHand hand;
		private boolean swingHand = true;

		public InteractionKeyMappingTriggered(int button, InteractionHand hand) {
			this.button = button;
				this.hand = hand;
		}

		public boolean isAttack() {
			return button == 0;
		}

		public boolean isUseItem() {
			return button == 1;
		}

		public InteractionHand getHand() {
			return hand;
		}

		public boolean shouldSwingHand() {
			return swingHand;
		}

		public void setSwingHand(boolean value) {
			swingHand = value;
		}
	}
}
