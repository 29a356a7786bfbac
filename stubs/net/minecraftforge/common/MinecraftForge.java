// Stand-in for Forge's MinecraftForge (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
	/** The game's bus: server, level, entity and player events. */
	public static final IEventBus EVENT_BUS = new EventBus();
}
