// Stand-in for Forge's ServerStoppingEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server begins to shut down, while its levels are still there. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
	public ServerStoppingEvent(MinecraftServer server) {
		super(server);
	}
}
