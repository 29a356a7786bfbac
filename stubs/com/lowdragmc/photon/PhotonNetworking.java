// Stand-in for Photon's PhotonNetworking (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon;

import com.lowdragmc.photon.command.EffectCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

/** Sends effect commands to clients; the effects they would show are dropped here. */
public final class PhotonNetworking {
	public static final PhotonNetworking NETWORK = new PhotonNetworking();

	private PhotonNetworking() {
	}

	public void sendToAll(EffectCommand packet) {
	}

	public void sendToTrackingChunk(EffectCommand packet, LevelChunk chunk) {
	}

	public void sendToPlayer(EffectCommand packet, ServerPlayer player) {
	}
}
