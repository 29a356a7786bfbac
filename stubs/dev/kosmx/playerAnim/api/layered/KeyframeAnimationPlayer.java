// Stand-in for PlayerAnimator's KeyframeAnimationPlayer (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/** Plays one KeyframeAnimation tick by tick; an infinite one loops back to its return tick. */
public class KeyframeAnimationPlayer implements IAnimation {
	private final KeyframeAnimation data;
	private int currentTick;
	private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
	private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

	public KeyframeAnimationPlayer(KeyframeAnimation data) {
		this.data = data;
	}

	public KeyframeAnimation getData() {
		return data;
	}

	public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode firstPersonMode) {
		this.firstPersonMode = firstPersonMode;
		return this;
	}

	public FirstPersonMode getFirstPersonMode() {
		return firstPersonMode;
	}

	public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration firstPersonConfiguration) {
		this.firstPersonConfiguration = firstPersonConfiguration;
		return this;
	}

	public FirstPersonConfiguration getFirstPersonConfiguration() {
		return firstPersonConfiguration;
	}

	@Override
	public boolean isActive() {
		return data.isInfinite || currentTick <= data.endTick;
	}

	@Override
	public void tick() {
		// Only the tick count moves here. PlayerAnimator's player also poses the model from the
		// keyframes each tick, which this stub never does.
		currentTick++;
		if (data.isInfinite && currentTick > data.endTick)
			currentTick = data.returnToTick;
	}
}
