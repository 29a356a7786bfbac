// Stand-in for the base mod's ability key message (not served here): plain replacement written from this mod's callers.
package zenmevio.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import zenmevio.procedures.AbilitysProcedure;

/** Client to server: the ability key went down for an ability in a slot, or (ability 0) came up. */
public class AbilityKeyMessage {
	private final double abilityId;
	private final double abilityNumHeld;

	public AbilityKeyMessage(double abilityId, double abilityNumHeld) {
		this.abilityId = abilityId;
		this.abilityNumHeld = abilityNumHeld;
	}

	public AbilityKeyMessage(FriendlyByteBuf buffer) {
		this(buffer.readDouble(), buffer.readDouble());
	}

	public static void buffer(AbilityKeyMessage message, FriendlyByteBuf buffer) {
		buffer.writeDouble(message.abilityId);
		buffer.writeDouble(message.abilityNumHeld);
	}

	public static void handler(AbilityKeyMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			if (context.getSender() != null)
				AbilitysProcedure.setAbility(context.getSender(), message.abilityId, message.abilityNumHeld);
		});
		context.setPacketHandled(true);
	}
}
