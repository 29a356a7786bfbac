// Stand-in for GeckoLib's AnimationController (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Picks the animation to play each frame by asking its state handler. A triggered animation takes
 * over from the handler until another is triggered or it is stopped. Keyframes are not sampled:
 * nothing is drawn.
 */
public class AnimationController<T extends GeoAnimatable> {
	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}

	private final T animatable;
	private final String name;
	private final int transitionLength;
	private final AnimationStateHandler<T> stateHandler;
	private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
	private RawAnimation triggeredAnimation;
	private RawAnimation currentAnimation;

	public AnimationController(T animatable, String name, AnimationStateHandler<T> stateHandler) {
		this(animatable, name, 0, stateHandler);
	}

	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
		this.animatable = animatable;
		this.name = name;
		this.transitionLength = transitionTickTime;
		this.stateHandler = stateHandler;
	}

	public String getName() {
		return name;
	}

	public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
		triggerableAnimations.put(name, animation);
		return this;
	}

	public boolean tryTriggerAnimation(String animName) {
		RawAnimation animation = triggerableAnimations.get(animName);
		if (animation == null)
			return false;
		triggeredAnimation = animation;
		currentAnimation = animation;
		return true;
	}

	public void stopTriggeredAnimation() {
		triggeredAnimation = null;
	}

	public void setAnimation(RawAnimation animation) {
		currentAnimation = animation;
	}

	public RawAnimation getCurrentRawAnimation() {
		return currentAnimation;
	}

	/** One frame: a triggered animation plays on; otherwise the handler decides, STOP clears it. */
	public PlayState process(AnimationState<T> state) {
		if (triggeredAnimation != null) {
			currentAnimation = triggeredAnimation;
			return PlayState.CONTINUE;
		}
		PlayState result = stateHandler.handle(state.withController(this));
		if (result == PlayState.STOP)
			currentAnimation = null;
		return result;
	}
}
