/*
 * Carries the settings of a tabooScene as one immutable message. The shorter constructors fill
 * defaults, and buffer writes the six fields in order. The buffer constructor reads them back,
 * using a fallback for any field that is absent. handler queues a ClientPacketDispatch call named
 * tabooScene with all six values and then marks the packet handled.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TabooSceneMessage {
	private final int ticks;

	private final int targetId;

	private final int crushTick;

	private final float fogRadius;

	private final int skyColor;

	private final int remainingTicks;

	/**
	 * Each shorter constructor fills the missing tail: targetId -1, crushTick and remainingTicks
	 * equal to ticks, fogRadius 6.0 and skyColor 2818127. So new TabooSceneMessage(40) ends as
	 * (40, -1, 40, 6.0, 2818127, 40).
	 */
	public TabooSceneMessage(int ticks) {
		this(ticks, -1, ticks, 6.0F, 2818127);
	}

	public TabooSceneMessage(int ticks, int targetId) {
		this(ticks, targetId, ticks, 6.0F, 2818127);
	}

	public TabooSceneMessage(int ticks, int targetId, int crushTick) {
		this(ticks, targetId, crushTick, 6.0F, 2818127);
	}

	public TabooSceneMessage(int ticks, int targetId, int crushTick, float fogRadius) {
		this(ticks, targetId, crushTick, fogRadius, 2818127);
	}

	public TabooSceneMessage(int ticks, int targetId, int crushTick, float fogRadius, int skyColor) {
		this(ticks, targetId, crushTick, fogRadius, skyColor, ticks);
	}

	public TabooSceneMessage(int ticks, int targetId, int crushTick, float fogRadius, int skyColor, int remainingTicks) {
		this.ticks = ticks;
		this.targetId = targetId;
		this.crushTick = crushTick;
		this.fogRadius = fogRadius;
		// Only the low 24 bits are kept, so 0xFF123456 is stored as 0x123456; the buffer
		// constructor masks the same way.
		this.skyColor = skyColor & 0xFFFFFF;
		this.remainingTicks = remainingTicks;
	}

	/**
	 * Tolerates payloads that stop early. A missing ticks becomes 1 and a missing targetId becomes
	 * -1, while crushTick and remainingTicks fall back to the decoded ticks. fogRadius and
	 * skyColor take their defaults when fewer than four bytes remain.
	 */
	public TabooSceneMessage(FriendlyByteBuf buf) {
		int readTicks = safeReadVarInt(buf, 1);
		int readTargetId = safeReadVarInt(buf, -1);
		int readCrushTick = safeReadVarInt(buf, readTicks);
		float readFogRadius = buf.readableBytes() >= 4 ? buf.readFloat() : 6.0F;
		int readSkyColor = buf.readableBytes() >= 4 ? buf.readInt() : 2818127;
		int readRemainingTicks = safeReadVarInt(buf, readTicks);
		this.ticks = readTicks;
		this.targetId = readTargetId;
		this.crushTick = readCrushTick;
		this.fogRadius = readFogRadius;
		this.skyColor = readSkyColor & 0xFFFFFF;
		this.remainingTicks = readRemainingTicks;
	}

	public static void buffer(TabooSceneMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.ticks);
		buf.m_130130_(msg.targetId);
		buf.m_130130_(msg.crushTick);
		buf.writeFloat(msg.fogRadius);
		buf.writeInt(msg.skyColor);
		buf.m_130130_(msg.remainingTicks);
	}

	public static void handler(TabooSceneMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		c.enqueueWork(() -> ClientPacketDispatch.run("tabooScene", new Class[] { int.class, int.class, int.class, float.class, int.class, int.class }, new Object[] { Integer.valueOf(msg.ticks), Integer.valueOf(msg.targetId), Integer.valueOf(msg.crushTick), Float.valueOf(msg.fogRadius), Integer.valueOf(msg.skyColor), Integer.valueOf(msg.remainingTicks) }));
		c.setPacketHandled(true);
	}

	/**
	 * Returns fallback when nothing is left to read, or when the read runs past the end and throws
	 * IndexOutOfBoundsException.
	 */
	private static int safeReadVarInt(FriendlyByteBuf buf, int fallback) {
		if (!buf.isReadable())
			return fallback; 
		try {
			return buf.m_130242_();
		} catch (IndexOutOfBoundsException ignored) {
			return fallback;
		} 
	}
}
