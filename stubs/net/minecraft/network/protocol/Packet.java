// Stand-in for Minecraft's Packet (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol;

import net.minecraft.client.multiplayer.ClientLevel;

/** A vanilla packet for a listener of type T; here packets are plain data. */
public interface Packet<T> {
	/** What the packet does when it reaches the client; one whose result the client here does not show is dropped. */
	default void handle(ClientLevel level) {
	}
}
