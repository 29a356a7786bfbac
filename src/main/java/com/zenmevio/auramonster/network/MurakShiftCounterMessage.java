/*
 * Server-to-client cue carrying a tick count and a float multiplier, forwarded unchanged to the
 * client-side murakShiftCounter method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class MurakShiftCounterMessage {
	private final int ticks;
	private final float multiplier;

	public MurakShiftCounterMessage(int ticks, float multiplier) {
		this.ticks = ticks;
		this.multiplier = multiplier;
	}

	public MurakShiftCounterMessage(FriendlyByteBuf buffer) {
		// Read order must match buffer(): ticks first, then the four-byte float multiplier.
		this.ticks = buffer.m_130242_();
		this.multiplier = buffer.readFloat();
	}

	public static void buffer(MurakShiftCounterMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.ticks);
		buffer.writeFloat(message.multiplier);
	}

	public static void handler(MurakShiftCounterMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The primitive Class array must match the client method's parameters exactly or invoke
		// fails.
		context.enqueueWork(() -> ClientPacketDispatch.run("murakShiftCounter", new Class[]{int.class, float.class}, message.ticks, message.multiplier));
		context.setPacketHandled(true);
	}
}
