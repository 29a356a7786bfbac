// Stand-in for Forge's eventbus GenericEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event whose listeners are picked also by its type argument, as in AttachCapabilitiesEvent<Entity>. */
public class GenericEvent<T> extends Event {
	private final Class<T> type;

	public GenericEvent(Class<T> type) {
		this.type = type;
	}

	public Type getGenericType() {
		return type;
	}
}
