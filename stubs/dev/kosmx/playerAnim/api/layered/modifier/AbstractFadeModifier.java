// Stand-in for PlayerAnimator's AbstractFadeModifier (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

/** A blend over length ticks from the previous animation to the new one. */
public abstract class AbstractFadeModifier {
	private final int length;
	private int time;

	protected AbstractFadeModifier(int length) {
		this.length = length;
	}

	public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
		return new AbstractFadeModifier(length) {
			@Override
			protected float getAlpha(float progress) {
				return ease.invoke(progress);
			}
		};
	}

	/** The weight of the new animation at progress 0..1 through the fade. */
	protected abstract float getAlpha(float progress);

	public float getCurrentAlpha() {
		return getAlpha(length <= 0 ? 1.0F : Math.min(1.0F, (float) time / length));
	}

	public boolean isActive() {
		return time < length;
	}

	public void tick() {
		time++;
	}
}
