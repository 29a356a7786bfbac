// Stand-in for Forge's ServerStartedEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted once the server's levels are loaded and it is about to tick. */
public class ServerStartedEvent extends ServerLifecycleEvent {
	public ServerStartedEvent(MinecraftServer server) {
		super(server);
	}
}
