/*
 * Server-to-client cue listing entity ids to glow for a number of ticks, with an optional center
 * point and radius. The ids are written as a count followed by each id, then the fixed fields, and
 * the handler forwards everything to the client-side shamakGlow method.
 */
package com.zenmevio.auramonster.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ShamakGlowMessage {
	private final List<Integer> entityIds;
	private final int ticks;
	private final double x;
	private final double y;
	private final double z;
	private final double radius;

	/**
	 * Sends a zero center and zero radius when only ids and duration are given.
	 */
	public ShamakGlowMessage(List<Integer> entityIds, int ticks) {
		this(entityIds, ticks, 0, 0, 0, 0);
	}

	public ShamakGlowMessage(List<Integer> entityIds, int ticks, double x, double y, double z, double radius) {
		this.entityIds = entityIds;
		this.ticks = ticks;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
	}

	public ShamakGlowMessage(FriendlyByteBuf buffer) {
		// The count comes first; a count of zero gives an empty list, after which ticks and the
		// four doubles still follow.
		int size = buffer.m_130242_();
		// Presized from the count read off the wire.
		this.entityIds = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			this.entityIds.add(buffer.m_130242_());
		this.ticks = buffer.m_130242_();
		this.x = buffer.readDouble();
		this.y = buffer.readDouble();
		this.z = buffer.readDouble();
		this.radius = buffer.readDouble();
	}

	public static void buffer(ShamakGlowMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.entityIds.size());
		// Each Integer is unboxed here, so a null element would throw NullPointerException while
		// encoding.
		for (int id : message.entityIds)
			buffer.m_130130_(id);
		buffer.m_130130_(message.ticks);
		buffer.writeDouble(message.x);
		buffer.writeDouble(message.y);
		buffer.writeDouble(message.z);
		buffer.writeDouble(message.radius);
	}

	public static void handler(ShamakGlowMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// List.class plus primitive types must match the client method's declared parameters, in
		// the same order as the arguments.
		context.enqueueWork(() -> ClientPacketDispatch.run("shamakGlow",
				new Class[]{List.class, int.class, double.class, double.class, double.class, double.class},
				message.entityIds, message.ticks, message.x, message.y, message.z, message.radius));
		context.setPacketHandled(true);
	}
}
