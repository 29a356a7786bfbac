/*
 * Carries a moveset-swap request from client to server and the server's answer back in one class,
 * with the response flag telling the two apart. The public constructor always builds a request.
 * The server handler asks Ability1Procedure whether to accept it, then sends that player a
 * response that echoes requestId and holds the accept result in the beakoMoves slot. On the
 * client, where getSender() is null, a response is passed to ClientPacketDispatch as
 * movesetSwapAck so the reply can be matched to its request.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.procedures.Ability1Procedure;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class AuraMovesetSwapMessage {
	private final boolean response;
	private final boolean beakoMoves;
	private final int requestId;

	/**
	 * Only requests can be built from outside; responses come only from the private constructor
	 * inside the handler.
	 */
	public AuraMovesetSwapMessage(boolean beakoMoves, int requestId) {
		this(false, beakoMoves, requestId);
	}

	private AuraMovesetSwapMessage(boolean response, boolean beakoMoves, int requestId) {
		this.response = response;
		this.beakoMoves = beakoMoves;
		this.requestId = requestId;
	}

	/**
	 * Reads fields in the order buffer() writes them, so changing one side alone shifts every
	 * later field.
	 */
	public AuraMovesetSwapMessage(FriendlyByteBuf buffer) {
		this.response = buffer.readBoolean();
		this.beakoMoves = buffer.readBoolean();
		this.requestId = buffer.m_130242_();
	}

	public static void buffer(AuraMovesetSwapMessage message, FriendlyByteBuf buffer) {
		buffer.writeBoolean(message.response);
		buffer.writeBoolean(message.beakoMoves);
		buffer.m_130130_(message.requestId);
	}

	public static void handler(AuraMovesetSwapMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// A null sender means the packet arrived on the client, where only responses are acted
			// on.
			if (player == null) {
				if (message.response)
					ClientPacketDispatch.run("movesetSwapAck", new Class[]{int.class, boolean.class}, message.requestId, message.beakoMoves);
				return;
			}
			// A response arriving at the server is dropped, so only requests reach
			// Ability1Procedure.
			if (message.response)
				return;
			boolean accepted = Ability1Procedure.handleMovesetSwapRequest(player, message.beakoMoves);
			// In the reply, beakoMoves holds whether the request was accepted, not the requested
			// moveset.
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new AuraMovesetSwapMessage(true, accepted, message.requestId));
		});
		context.setPacketHandled(true);
	}
}
