// Stand-in for Minecraft's Packet (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol;

/** A vanilla packet for a listener of type T; here packets are plain data. */
public interface Packet<T> {
}
