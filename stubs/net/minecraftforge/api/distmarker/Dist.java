// Stand-in for Forge's Dist (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.api.distmarker;

public enum Dist {
	CLIENT,
	DEDICATED_SERVER
}
