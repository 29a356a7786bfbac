// Stand-in for the base mod's key messages (not served here): plain replacement written from this mod's callers.
package zenmevio.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import zenmevio.procedures.KeysProcedure;

/** Client to server: one of the base mod's other keys went down or came up. */
public class KeyMessage {
	private final KeysProcedure.Key key;
	private final boolean down;

	public KeyMessage(KeysProcedure.Key key, boolean down) {
		this.key = key;
		this.down = down;
	}

	public KeyMessage(FriendlyByteBuf buffer) {
		this(KeysProcedure.Key.values()[buffer.readInt()], buffer.readBoolean());
	}

	public static void buffer(KeyMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.key.ordinal());
		buffer.writeBoolean(message.down);
	}

	public static void handler(KeyMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			if (context.getSender() != null)
				KeysProcedure.execute(context.getSender(), message.key, message.down);
		});
		context.setPacketHandled(true);
	}
}
