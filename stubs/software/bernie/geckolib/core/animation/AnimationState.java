// Stand-in for GeckoLib's AnimationState (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's predicate sees for one frame, and the controller it sets animations on. */
public final class AnimationState<T extends GeoAnimatable> {
	private final T animatable;
	private final float partialTick;
	private AnimationController<T> controller;

	public AnimationState(T animatable, float partialTick) {
		this.animatable = animatable;
		this.partialTick = partialTick;
	}

	public T getAnimatable() {
		return animatable;
	}

	public float getPartialTick() {
		return partialTick;
	}

	AnimationState<T> withController(AnimationController<T> controller) {
		this.controller = controller;
		return this;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
