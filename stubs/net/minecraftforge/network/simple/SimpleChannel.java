// Stand-in for Forge's SimpleChannel (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkLoopback;
import net.minecraftforge.network.PacketDistributor;

/** Messages by index: encoded into a FriendlyByteBuf, read back by index on the other side, then handled. */
public class SimpleChannel {
	private record Registration<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
	}

	private final ResourceLocation name;
	private final Map<Integer, Registration<?>> byIndex = new ConcurrentHashMap<>();
	private final Map<Class<?>, Registration<?>> byType = new ConcurrentHashMap<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		Registration<M> registration = new Registration<>(index, encoder, decoder, handler);
		byIndex.put(index, registration);
		byType.put(messageType, registration);
	}

	/** Server to client: reaches the players of the target that are the local client. */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		for (ServerPlayer player : target.players()) {
			if (NetworkLoopback.isLocalClient(player))
				deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, NetworkLoopback.clientThread);
		}
	}

	/** Client to server, as the local client's player; dropped while no client side is connected. */
	public <M> void sendToServer(M message) {
		ServerPlayer sender = NetworkLoopback.clientPlayer.get();
		if (NetworkLoopback.isLocalClient(sender))
			deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, NetworkLoopback.serverThread);
	}

	@SuppressWarnings("unchecked")
	private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, Executor receiverThread) {
		Registration<M> out = (Registration<M>) byType.get(message.getClass());
		if (out == null)
			throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
		FriendlyByteBuf buffer = new FriendlyByteBuf();
		buffer.m_130130_(out.index());
		out.encoder().accept(message, buffer);

		// The receiving side knows only the bytes.
		Registration<Object> in = (Registration<Object>) byIndex.get(buffer.m_130242_());
		Object decoded = in.decoder().apply(buffer);
		NetworkEvent.Context context = new NetworkEvent.Context(direction, sender, receiverThread);
		in.handler().accept(decoded, () -> context);
	}
}
