/*
 * Server-to-client cue for a pocket-door transition lasting ticks, with entering telling which
 * direction; forwarded unchanged to the client-side pocketDoorTransition method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PocketDoorTransitionMessage {
	private final int ticks;
	private final boolean entering;

	public PocketDoorTransitionMessage(int ticks, boolean entering) {
		this.ticks = ticks;
		this.entering = entering;
	}

	public PocketDoorTransitionMessage(FriendlyByteBuf buffer) {
		// Read order must match buffer(): ticks first, then the entering flag.
		this.ticks = buffer.m_130242_();
		this.entering = buffer.readBoolean();
	}

	public static void buffer(PocketDoorTransitionMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.ticks);
		buffer.writeBoolean(message.entering);
	}

	public static void handler(PocketDoorTransitionMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The primitive Class array must match the client method's parameters exactly or invoke
		// fails.
		context.enqueueWork(() -> ClientPacketDispatch.run("pocketDoorTransition", new Class[]{int.class, boolean.class}, message.ticks, message.entering));
		context.setPacketHandled(true);
	}
}
