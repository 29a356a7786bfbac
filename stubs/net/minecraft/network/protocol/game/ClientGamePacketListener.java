// Stand-in for Minecraft's ClientGamePacketListener (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

/** The client end of the game connection, as the type of the packets sent to it. */
public interface ClientGamePacketListener {
}
