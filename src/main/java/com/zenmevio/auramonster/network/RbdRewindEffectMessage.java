/*
 * Server-to-client cue carrying only a tick count, forwarded to the client-side rbdRewind method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RbdRewindEffectMessage {
	private final int ticks;

	public RbdRewindEffectMessage(int ticks) { this.ticks = ticks; }
	/**
	 * Reads the single field with the method paired with m_130130_ in buffer().
	 */
	public RbdRewindEffectMessage(FriendlyByteBuf buf) { this.ticks = buf.m_130242_(); }

	public static void buffer(RbdRewindEffectMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.ticks);
	}

	public static void handler(RbdRewindEffectMessage msg, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context c = contextSupplier.get();
		// int.class must stay primitive to match the client method's signature.
		c.enqueueWork(() -> ClientPacketDispatch.run("rbdRewind", new Class[]{int.class}, msg.ticks));
		c.setPacketHandled(true);
	}
}
