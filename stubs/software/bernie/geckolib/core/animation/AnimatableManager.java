// Stand-in for GeckoLib's AnimatableManager (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animated instance, added by the animatable when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
	private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

	public AnimatableManager(GeoAnimatable animatable) {
		animatable.registerControllers(new ControllerRegistrar(this));
	}

	public Map<String, AnimationController<T>> getAnimationControllers() {
		return Collections.unmodifiableMap(controllers);
	}

	/** A null controllerName tries every controller until one has the animation. */
	public void tryTriggerAnimation(String controllerName, String animName) {
		for (AnimationController<T> controller : controllers.values()) {
			if ((controllerName == null || controllerName.equals(controller.getName()))
					&& controller.tryTriggerAnimation(animName))
				return;
		}
	}

	public static final class ControllerRegistrar {
		private final AnimatableManager<?> manager;

		private ControllerRegistrar(AnimatableManager<?> manager) {
			this.manager = manager;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public ControllerRegistrar add(AnimationController<?>... controllers) {
			for (AnimationController<?> controller : controllers)
				((Map) manager.controllers).put(controller.getName(), controller);
			return this;
		}
	}
}
