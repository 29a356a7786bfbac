/*
 * Server-to-client cue for a haze effect lasting ticks with an RGB color and an awakening flag,
 * forwarded unchanged to the client-side gospelHaze method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GospelHazeMessage {
	private final int ticks;
	private final int color;
	private final boolean awakening;

	/**
	 * Defaults awakening to false.
	 */
	public GospelHazeMessage(int ticks, int color) {
		this(ticks, color, false);
	}

	public GospelHazeMessage(int ticks, int color, boolean awakening) {
		this.ticks = ticks;
		// Keeps only the low 24 bits, dropping any alpha byte: 0xFF8040C0 becomes 0x8040C0.
		this.color = color & 0xFFFFFF;
		this.awakening = awakening;
	}

	public GospelHazeMessage(FriendlyByteBuf buffer) {
		this.ticks = buffer.m_130242_();
		// Masking again on read keeps color within 0 to 0xFFFFFF whatever four bytes arrive.
		this.color = buffer.readInt() & 0xFFFFFF;
		this.awakening = buffer.readBoolean();
	}

	public static void buffer(GospelHazeMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.ticks);
		buffer.writeInt(message.color);
		buffer.writeBoolean(message.awakening);
	}

	public static void handler(GospelHazeMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> ClientPacketDispatch.run("gospelHaze", new Class[]{int.class, int.class, boolean.class}, message.ticks, message.color, message.awakening));
		context.setPacketHandled(true);
	}
}
