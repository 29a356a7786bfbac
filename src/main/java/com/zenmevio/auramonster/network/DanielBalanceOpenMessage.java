/*
 * Server-to-client snapshot of balance entries, each either a text entry (current and default
 * strings) or a numeric one (value, default, min, max and step). The decoder rebuilds the list in
 * the order written, and the handler passes it to the client-side openDaniel method.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.balance.DanielBalanceEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class DanielBalanceOpenMessage {
	private final List<DanielBalanceEntry> entries;

	public DanielBalanceOpenMessage(List<DanielBalanceEntry> entries) {
		this.entries = entries;
	}

	public DanielBalanceOpenMessage(FriendlyByteBuf buffer) {
		int size = buffer.m_130242_();
		this.entries = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			String key = buffer.m_130136_(128);
			String category = buffer.m_130136_(128);
			String label = buffer.m_130136_(128);
			// The text flag written before each payload decides which fields follow, so reader and
			// writer must branch the same way.
			boolean text = buffer.readBoolean();
			if (text)
				this.entries.add(new DanielBalanceEntry(key, category, label, 0, 0, 0, 0, 0, buffer.m_130136_(1024), buffer.m_130136_(1024), true));
			else
				this.entries.add(new DanielBalanceEntry(key, category, label, buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
		}
	}

	public static void buffer(DanielBalanceOpenMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.entries.size());
		for (DanielBalanceEntry entry : message.entries) {
			buffer.m_130070_(entry.key());
			buffer.m_130070_(entry.category());
			buffer.m_130070_(entry.label());
			buffer.writeBoolean(entry.text());
			if (entry.text()) {
				buffer.m_130072_(entry.textValue(), 1024);
				buffer.m_130072_(entry.defaultTextValue(), 1024);
			} else {
				buffer.writeDouble(entry.value());
				buffer.writeDouble(entry.defaultValue());
				buffer.writeDouble(entry.min());
				buffer.writeDouble(entry.max());
				buffer.writeDouble(entry.step());
			}
		}
	}

	public static void handler(DanielBalanceOpenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// List.class is given because getMethod needs the declared parameter type, not ArrayList.
		context.enqueueWork(() -> ClientPacketDispatch.run("openDaniel", new Class[]{List.class}, message.entries));
		context.setPacketHandled(true);
	}
}
