// Stand-in for GeckoLib's RawAnimation (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of named animations, each played once, looped, or played and held. */
public final class RawAnimation {
	public enum LoopType {
		PLAY_ONCE, LOOP, HOLD_ON_LAST_FRAME
	}

	public record Stage(String animationName, LoopType loopType) {
	}

	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animationName) {
		return then(animationName, LoopType.PLAY_ONCE);
	}

	public RawAnimation thenLoop(String animationName) {
		return then(animationName, LoopType.LOOP);
	}

	public RawAnimation thenPlayAndHold(String animationName) {
		return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
	}

	private RawAnimation then(String animationName, LoopType loopType) {
		stages.add(new Stage(animationName, loopType));
		return this;
	}

	@Override
	public String toString() {
		return "RawAnimation" + stages;
	}
}
