// Stand-in for PlayerAnimator's ModifierLayer (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;

/** Holds the animation the mod plays (or none) and the fade from the one it replaced. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
	private T animation;
	private AbstractFadeModifier fade;

	public ModifierLayer() {
	}

	public T getAnimation() {
		return animation;
	}

	public void setAnimation(T animation) {
		this.animation = animation;
	}

	/** Fades from a running animation to the new one (null fades out); without one running it just switches. */
	public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, T newAnimation) {
		if (animation != null && animation.isActive())
			fade = fadeModifier;
		animation = newAnimation;
	}

	@Override
	public boolean isActive() {
		return fade != null && fade.isActive() || animation != null && animation.isActive();
	}

	@Override
	public void tick() {
		if (fade != null) {
			fade.tick();
			if (!fade.isActive())
				fade = null;
		}
		if (animation != null)
			animation.tick();
	}
}
