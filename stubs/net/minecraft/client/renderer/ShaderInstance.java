// Stand-in for Minecraft's ShaderInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

/** A named shader program; nothing is compiled since nothing is drawn. */
public class ShaderInstance {
	private final String name;

	public ShaderInstance(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
