/*
 * Server-to-client cue carrying a tick count and a float strength, forwarded unchanged to the
 * client-side ipSqueezeFov method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class IpSqueezeFovMessage {
	private final int ticks;
	private final float strength;

	public IpSqueezeFovMessage(int ticks, float strength) {
		this.ticks = ticks;
		this.strength = strength;
	}

	public IpSqueezeFovMessage(FriendlyByteBuf buffer) {
		// Read in the same order buffer() writes: tick count first, then strength.
		this.ticks = buffer.m_130242_();
		this.strength = buffer.readFloat();
	}

	public static void buffer(IpSqueezeFovMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.ticks);
		buffer.writeFloat(message.strength);
	}

	public static void handler(IpSqueezeFovMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// float.class and int.class must be primitives to match the target method's signature.
		context.enqueueWork(() -> ClientPacketDispatch.run("ipSqueezeFov", new Class[]{int.class, float.class}, message.ticks, message.strength));
		context.setPacketHandled(true);
	}
}
