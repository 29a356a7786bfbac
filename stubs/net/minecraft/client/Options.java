// Stand-in for Minecraft's Options (not served here): plain replacement written from this mod's callers.
package net.minecraft.client;

/** The controls and the option values the mod reads. */
public class Options {
	public final KeyMapping f_92085_ = new KeyMapping("key.forward");
	public final KeyMapping f_92086_ = new KeyMapping("key.left");
	public final KeyMapping f_92087_ = new KeyMapping("key.back");
	public final KeyMapping f_92088_ = new KeyMapping("key.right");
	public final KeyMapping f_92089_ = new KeyMapping("key.jump");
	public final KeyMapping f_92090_ = new KeyMapping("key.sneak");
	public final KeyMapping f_92091_ = new KeyMapping("key.sprint");
	public final KeyMapping f_92095_ = new KeyMapping("key.use");
	public final KeyMapping f_92096_ = new KeyMapping("key.attack");
	/** Field of view in degrees. */
	private final OptionInstance<Integer> fov = new OptionInstance<>(70);

	public OptionInstance<Integer> m_231837_() {
		return fov;
	}
}
