/*
 * Carries a start flag, a UUID and an x, y, z position for the ulShamakSound call. buffer writes
 * the fields and the buffer constructor reads them in the same order. handler queues the
 * ClientPacketDispatch call with enqueueWork and then marks the packet handled.
 */
package com.zenmevio.auramonster.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class UlShamakSoundMessage {
	private final boolean start;

	private final UUID id;

	private final double x;

	private final double y;

	private final double z;

	public UlShamakSoundMessage(boolean start, UUID id, double x, double y, double z) {
		this.start = start;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The boolean comes first on the wire, ahead of the UUID, so both this constructor and buffer
	 * must keep it there.
	 */
	public UlShamakSoundMessage(FriendlyByteBuf buf) {
		this.start = buf.readBoolean();
		this.id = buf.m_130259_();
		this.x = buf.readDouble();
		this.y = buf.readDouble();
		this.z = buf.readDouble();
	}

	public static void buffer(UlShamakSoundMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.start);
		buf.m_130077_(msg.id);
		buf.writeDouble(msg.x);
		buf.writeDouble(msg.y);
		buf.writeDouble(msg.z);
	}

	public static void handler(UlShamakSoundMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		c.enqueueWork(() -> ClientPacketDispatch.run("ulShamakSound", new Class[] { boolean.class, UUID.class, double.class, double.class, double.class }, new Object[] { Boolean.valueOf(msg.start), msg.id, Double.valueOf(msg.x), Double.valueOf(msg.y), Double.valueOf(msg.z) }));
		c.setPacketHandled(true);
	}
}
