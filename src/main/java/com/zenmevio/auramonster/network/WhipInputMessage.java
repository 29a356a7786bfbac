/*
 * Carries one snapshot of whip input from the sending player: a use-held flag, forward and strafe
 * amounts, and a jump flag. handler, inside enqueueWork, puts these into the sender's persistent
 * data under four AuraWhip keys.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class WhipInputMessage {
	private final boolean useDown;

	private final float forward;

	private final float strafe;

	private final boolean jumping;

	public WhipInputMessage(boolean useDown, float forward, float strafe, boolean jumping) {
		this.useDown = useDown;
		this.forward = forward;
		this.strafe = strafe;
		this.jumping = jumping;
	}

	public WhipInputMessage(FriendlyByteBuf buf) {
		this.useDown = buf.readBoolean();
		this.forward = buf.readFloat();
		this.strafe = buf.readFloat();
		this.jumping = buf.readBoolean();
	}

	public static void buffer(WhipInputMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.useDown);
		buf.writeFloat(msg.forward);
		buf.writeFloat(msg.strafe);
		buf.writeBoolean(msg.jumping);
	}

	public static void handler(WhipInputMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			// When getSender returns null there is no player to update, so nothing is written.
			ServerPlayer player = context.getSender();
			if (player == null)
				return; 
			player.getPersistentData().m_128379_("AuraWhipHoldingUse", msg.useDown);
			// forward and strafe are clamped to -1..1 before being handed over, so 3.5 becomes 1.0
			// and -2.0 becomes -1.0; the two booleans pass unchanged.
			player.getPersistentData().m_128350_("AuraWhipForwardInput", Math.max(-1.0F, Math.min(1.0F, msg.forward)));
			player.getPersistentData().m_128350_("AuraWhipStrafeInput", Math.max(-1.0F, Math.min(1.0F, msg.strafe)));
			player.getPersistentData().m_128379_("AuraWhipJumpInput", msg.jumping);
		});
		context.setPacketHandled(true);
	}
}
