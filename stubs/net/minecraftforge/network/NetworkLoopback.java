// Stand-in for Forge's network connection (not served here): the in-process link between this game's server and client sides.
package net.minecraftforge.network;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Hooks the host sets: where each side's work runs and which server player the local client plays. */
public final class NetworkLoopback {
	/** The server's task queue; until the host sets it, work runs at once on the calling thread. */
	public static volatile Executor serverThread = Runnable::run;
	/** The client side's main thread; null while no client side runs, so messages to clients are dropped. */
	public static volatile Executor clientThread;
	/** The server-side player of the local client (a new object after respawn, so asked each time). */
	public static volatile Supplier<ServerPlayer> clientPlayer = () -> null;

	private NetworkLoopback() {
	}

	public static boolean isLocalClient(ServerPlayer player) {
		return clientThread != null && player != null && player == clientPlayer.get();
	}
}
