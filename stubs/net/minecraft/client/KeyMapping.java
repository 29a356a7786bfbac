// Stand-in for Minecraft's KeyMapping (not served here): plain replacement written from this mod's callers.
package net.minecraft.client;

/** A named control; the host presses and releases it. */
public class KeyMapping {
	private final String name;
	private boolean down;

	public KeyMapping(String name) {
		this.name = name;
	}

	public boolean m_90857_() {
		return down;
	}

	public void m_7249_(boolean down) {
		this.down = down;
	}

	@Override
	public String toString() {
		return name;
	}
}
