// Stand-in for Minecraft's ServerGamePacketListenerImpl (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server end of a player's connection. */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer f_9743_;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.f_9743_ = player;
		player.f_8906_ = this;
	}

	/** Vanilla packets are accepted; what they would show on the client is dropped here. */
	public void m_9829_(Packet<?> packet) {
	}

	/** Moves the player to the given spot and facing, as a server-side teleport does. */
	public void m_9774_(double x, double y, double z, float yRot, float xRot) {
		f_9743_.m_7678_(x, y, z, yRot, xRot);
		f_9743_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
	}
}
