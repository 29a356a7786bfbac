/*
 * Carries a UUID, an x, y, z position and an activeTicks count for the ulMinyaSound call. buffer
 * and the buffer constructor handle the fields in the same order. handler defers the
 * ClientPacketDispatch call with enqueueWork before marking the packet handled.
 */
package com.zenmevio.auramonster.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class UlMinyaSoundMessage {
	private final UUID id;

	private final double x;

	private final double y;

	private final double z;

	private final int activeTicks;

	public UlMinyaSoundMessage(UUID id, double x, double y, double z, int activeTicks) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.activeTicks = activeTicks;
	}

	/**
	 * The field order must match buffer: the UUID first, then the three coordinates, then
	 * activeTicks.
	 */
	public UlMinyaSoundMessage(FriendlyByteBuf buf) {
		this.id = buf.m_130259_();
		this.x = buf.readDouble();
		this.y = buf.readDouble();
		this.z = buf.readDouble();
		this.activeTicks = buf.m_130242_();
	}

	public static void buffer(UlMinyaSoundMessage msg, FriendlyByteBuf buf) {
		buf.m_130077_(msg.id);
		buf.writeDouble(msg.x);
		buf.writeDouble(msg.y);
		buf.writeDouble(msg.z);
		buf.m_130130_(msg.activeTicks);
	}

	public static void handler(UlMinyaSoundMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		// msg.id goes in as it is, since a UUID is already an object, while the primitives are
		// boxed to fit the Object array.
		c.enqueueWork(() -> ClientPacketDispatch.run("ulMinyaSound", new Class[] { UUID.class, double.class, double.class, double.class, int.class }, new Object[] { msg.id, Double.valueOf(msg.x), Double.valueOf(msg.y), Double.valueOf(msg.z), Integer.valueOf(msg.activeTicks) }));
		c.setPacketHandled(true);
	}
}
