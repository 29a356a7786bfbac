/*
 * Tells a client to play a named animation on the entity with targetId, with an override flag; the
 * handler sends all three fields to the client-side playerAnimation method.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AuraPlayerAnimationMessage {
	private final int targetId;
	private final String animation;
	private final boolean override;

	public AuraPlayerAnimationMessage(int targetId, String animation, boolean override) {
		this.targetId = targetId;
		// A null name becomes an empty string, so buffer() never has to write null.
		this.animation = animation == null ? "" : animation;
		this.override = override;
	}

	public AuraPlayerAnimationMessage(FriendlyByteBuf buffer) {
		this.targetId = buffer.m_130242_();
		// The 64 passed here matches the limit given when writing; keep the two equal.
		this.animation = buffer.m_130136_(64);
		this.override = buffer.readBoolean();
	}

	public static void buffer(AuraPlayerAnimationMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.targetId);
		buffer.m_130072_(message.animation, 64);
		buffer.writeBoolean(message.override);
	}

	public static void handler(AuraPlayerAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The Class array must name primitive int and boolean exactly, because getMethod looks the
		// target up by that signature.
		context.enqueueWork(() -> ClientPacketDispatch.run("playerAnimation", new Class[]{int.class, String.class, boolean.class}, message.targetId, message.animation, message.override));
		context.setPacketHandled(true);
	}
}
