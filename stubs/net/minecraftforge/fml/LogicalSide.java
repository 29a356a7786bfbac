// Stand-in for Forge's LogicalSide (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml;

public enum LogicalSide {
	CLIENT,
	SERVER;

	public boolean isServer() {
		return this == SERVER;
	}
}
