/*
 * Client-to-server input that carries one int action code; the server handler passes it with the
 * sending player to Ability2Procedure.handleInvisibleProvidenceInput.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.procedures.Ability2Procedure;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class InvisibleProvidenceInputMessage {
	private final int action;

	public InvisibleProvidenceInputMessage(int action) {
		this.action = action;
	}

	public InvisibleProvidenceInputMessage(FriendlyByteBuf buffer) {
		// A full four-byte int, matching writeInt in buffer().
		this.action = buffer.readInt();
	}

	public static void buffer(InvisibleProvidenceInputMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.action);
	}

	public static void handler(InvisibleProvidenceInputMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Without a sender nothing happens; the action value is not checked here, so any int
			// reaches the procedure.
			if (player != null)
				Ability2Procedure.handleInvisibleProvidenceInput(player, message.action);
		});
		context.setPacketHandled(true);
	}
}
