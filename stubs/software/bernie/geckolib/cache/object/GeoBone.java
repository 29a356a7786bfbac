// Stand-in for GeckoLib's GeoBone (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.cache.object;

/** A named bone of a model; only whether it is hidden matters, as nothing is drawn. */
public class GeoBone {
	private final String name;
	private boolean hidden;

	public GeoBone(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
