// Stand-in for Forge's eventbus IEventBus (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
	/** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
	void register(Object target);

	<T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener);

	/** Calls the listeners for this event; answers whether it ended up canceled. */
	boolean post(Event event);
}
