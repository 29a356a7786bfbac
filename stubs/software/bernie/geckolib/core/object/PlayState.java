// Stand-in for GeckoLib's PlayState (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.core.object;

public enum PlayState {
	CONTINUE, STOP
}
