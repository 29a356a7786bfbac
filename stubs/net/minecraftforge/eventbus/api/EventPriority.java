// Stand-in for Forge's eventbus EventPriority (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.eventbus.api;

/** Declared highest first: the bus calls listeners in this order. */
public enum EventPriority {
	HIGHEST,
	HIGH,
	NORMAL,
	LOW,
	LOWEST
}
