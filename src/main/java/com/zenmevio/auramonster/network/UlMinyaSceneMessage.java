/*
 * Carries an ulMinyaScene: three tick values, the caught and caster flags, and an x, y, z
 * position. buffer writes the fields in declaration order and the buffer constructor reads them
 * back in that same order. handler queues a ClientPacketDispatch call named ulMinyaScene with
 * enqueueWork, then marks the packet handled.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class UlMinyaSceneMessage {
	private final int ticks;

	private final int beamTick;

	private final int impactTick;

	private final boolean caught;

	private final boolean caster;

	private final double x;

	private final double y;

	private final double z;

	public UlMinyaSceneMessage(int ticks, int beamTick, int impactTick, boolean caught, boolean caster, double x, double y, double z) {
		this.ticks = ticks;
		this.beamTick = beamTick;
		this.impactTick = impactTick;
		this.caught = caught;
		this.caster = caster;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * There are no fallbacks here, so every field must be present. The read order has to mirror
	 * buffer exactly, or later fields decode from the wrong bytes.
	 */
	public UlMinyaSceneMessage(FriendlyByteBuf buf) {
		this.ticks = buf.m_130242_();
		this.beamTick = buf.m_130242_();
		this.impactTick = buf.m_130242_();
		this.caught = buf.readBoolean();
		this.caster = buf.readBoolean();
		this.x = buf.readDouble();
		this.y = buf.readDouble();
		this.z = buf.readDouble();
	}

	public static void buffer(UlMinyaSceneMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.ticks);
		buf.m_130130_(msg.beamTick);
		buf.m_130130_(msg.impactTick);
		buf.writeBoolean(msg.caught);
		buf.writeBoolean(msg.caster);
		buf.writeDouble(msg.x);
		buf.writeDouble(msg.y);
		buf.writeDouble(msg.z);
	}

	public static void handler(UlMinyaSceneMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		// The Class array lines up position by position with the boxed argument array, so adding a
		// field means extending both at the same slot.
		c.enqueueWork(() -> ClientPacketDispatch.run("ulMinyaScene", new Class[] { int.class, int.class, int.class, boolean.class, boolean.class, double.class, double.class, double.class }, new Object[] { Integer.valueOf(msg.ticks), Integer.valueOf(msg.beamTick), Integer.valueOf(msg.impactTick), Boolean.valueOf(msg.caught), Boolean.valueOf(msg.caster), Double.valueOf(msg.x), Double.valueOf(msg.y), Double.valueOf(msg.z) }));
		c.setPacketHandled(true);
	}
}
