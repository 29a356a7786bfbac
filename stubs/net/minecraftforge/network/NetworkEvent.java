// Stand-in for Forge's NetworkEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkEvent {
	private static final Logger LOGGER = LoggerFactory.getLogger(NetworkEvent.class);

	/** What a message handler gets along with the decoded message. */
	public static class Context {
		private final NetworkDirection direction;
		private final ServerPlayer sender;
		private final Executor receiverThread;
		private boolean packetHandled;

		public Context(NetworkDirection direction, ServerPlayer sender, Executor receiverThread) {
			this.direction = direction;
			this.sender = sender;
			this.receiverThread = receiverThread;
		}

		public NetworkDirection getDirection() {
			return direction;
		}

		/** The player who sent a message to the server; null on the client. */
		public ServerPlayer getSender() {
			return sender;
		}

		/** Runs the work on the receiving side's main thread; a failure there is logged, as a main thread would. */
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			return CompletableFuture.runAsync(work, receiverThread).whenComplete((ignored, failure) -> {
				if (failure != null)
					LOGGER.error("Queued network work failed", failure);
			});
		}

		public void setPacketHandled(boolean handled) {
			packetHandled = handled;
		}
	}
}
