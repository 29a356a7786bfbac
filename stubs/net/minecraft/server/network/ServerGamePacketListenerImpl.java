// Stand-in for Minecraft's ServerGamePacketListenerImpl (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkLoopback;

/** The server end of a player's connection. */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer f_9743_;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.f_9743_ = player;
		player.f_8906_ = this;
	}

	/** The packet goes to this player's client, if it is the local one, and is handled on the client thread. */
	public void m_9829_(Packet<?> packet) {
		if (NetworkLoopback.isLocalClient(f_9743_))
			NetworkLoopback.clientThread.execute(() -> packet.handle(Minecraft.m_91087_().f_91073_));
	}

	/** Moves the player to the given spot and facing, as a server-side teleport does. */
	public void m_9774_(double x, double y, double z, float yRot, float xRot) {
		f_9743_.m_7678_(x, y, z, yRot, xRot);
		f_9743_.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
	}
}
