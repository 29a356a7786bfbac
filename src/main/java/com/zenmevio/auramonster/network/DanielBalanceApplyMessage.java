/*
 * Client-to-server request that edits AuraBalance settings: either a full reset, or per-key resets
 * followed by numeric and text overrides. The handler ignores the message when there is no sender
 * or m_20310_(2) is false. After applying, it sends AuraBalance.entries() back to the same player
 * as a DanielBalanceOpenMessage, so the client's view is rebuilt from the server state.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class DanielBalanceApplyMessage {
	private final Map<String, Double> values;
	private final Map<String, String> textValues;
	private final Set<String> resetKeys;
	private final boolean reset;

	/**
	 * The shorter constructors fill the missing parts with empty Map.of() and Set.of(), so
	 * buffer() never meets a null collection.
	 */
	public DanielBalanceApplyMessage(Map<String, Double> values, boolean reset) {
		this(values, Map.of(), reset);
	}

	public DanielBalanceApplyMessage(Map<String, Double> values, Map<String, String> textValues, boolean reset) {
		this(values, textValues, Set.of(), reset);
	}

	public DanielBalanceApplyMessage(Map<String, Double> values, Map<String, String> textValues, Set<String> resetKeys, boolean reset) {
		this.values = values;
		this.textValues = textValues;
		this.resetKeys = resetKeys;
		this.reset = reset;
	}

	/**
	 * Wire order: reset flag, then numeric count and pairs, text count and pairs, reset-key count
	 * and keys; all three sections are written even when reset is true.
	 */
	public DanielBalanceApplyMessage(FriendlyByteBuf buffer) {
		this.reset = buffer.readBoolean();
		int size = buffer.m_130242_();
		this.values = new LinkedHashMap<>();
		for (int i = 0; i < size; i++)
			this.values.put(buffer.m_130136_(128), buffer.readDouble());
		int textSize = buffer.m_130242_();
		this.textValues = new LinkedHashMap<>();
		for (int i = 0; i < textSize; i++)
			this.textValues.put(buffer.m_130136_(128), buffer.m_130136_(1024));
		int resetSize = buffer.m_130242_();
		this.resetKeys = new LinkedHashSet<>();
		for (int i = 0; i < resetSize; i++)
			this.resetKeys.add(buffer.m_130136_(128));
	}

	public static void buffer(DanielBalanceApplyMessage message, FriendlyByteBuf buffer) {
		buffer.writeBoolean(message.reset);
		buffer.m_130130_(message.values.size());
		for (Map.Entry<String, Double> entry : message.values.entrySet()) {
			buffer.m_130070_(entry.getKey());
			buffer.writeDouble(entry.getValue());
		}
		buffer.m_130130_(message.textValues.size());
		for (Map.Entry<String, String> entry : message.textValues.entrySet()) {
			buffer.m_130070_(entry.getKey());
			buffer.m_130072_(entry.getValue(), 1024);
		}
		buffer.m_130130_(message.resetKeys.size());
		for (String key : message.resetKeys)
			buffer.m_130070_(key);
	}

	public static void handler(DanielBalanceApplyMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null || !player.m_20310_(2))
				return;
			// With reset set, the values, text values and reset keys in the message are all
			// ignored.
			if (message.reset)
				AuraBalance.resetAll();
			else {
				// resetKeys runs before apply, so for a key that is both reset and given a value,
				// apply acts last.
				AuraBalance.resetKeys(message.resetKeys);
				AuraBalance.apply(message.values, message.textValues);
			}
			// Replies with the full current list, not just the changed keys.
			AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new DanielBalanceOpenMessage(AuraBalance.entries()));
		});
		context.setPacketHandled(true);
	}
}
