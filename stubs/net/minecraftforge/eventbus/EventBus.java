// Stand-in for Forge's event bus implementation (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericFilter,
			Consumer<Event> call) {
	}

	// Kept sorted by priority, registration order within one priority; replaced whole on change.
	private volatile List<Listener> listeners = new ArrayList<>();

	@Override
	public void register(Object target) {
		boolean statics = target instanceof Class<?>;
		Class<?> type = statics ? (Class<?>) target : target.getClass();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
				if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics)
					continue;
				if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
					throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
				Type param = method.getGenericParameterTypes()[0];
				Type filter = param instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
				method.setAccessible(true);
				Object receiver = statics ? null : target;
				add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), method.getParameterTypes()[0], filter,
						event -> invoke(method, receiver, event)));
			}
		}
	}

	private static void invoke(Method method, Object receiver, Event event) {
		try {
			method.invoke(receiver, event);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException r)
				throw r;
			if (cause instanceof Error err)
				throw err;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
			Consumer<T> listener) {
		// A GenericEvent type is taken here with no type filter, so the listener gets every type
		// argument; Forge's own addListener rejects generic event types with an
		// IllegalArgumentException and wants addGenericListener instead.
		add(new Listener(priority, receiveCanceled, eventType, null, event -> listener.accept((T) event)));
	}

	private synchronized void add(Listener listener) {
		List<Listener> next = new ArrayList<>(listeners);
		int at = next.size();
		while (at > 0 && next.get(at - 1).priority().ordinal() > listener.priority().ordinal())
			at--;
		next.add(at, listener);
		listeners = next;
	}

	@Override
	public boolean post(Event event) {
		Type generic = event instanceof GenericEvent<?> g ? g.getGenericType() : null;
		for (Listener listener : listeners) {
			if (!listener.eventType().isInstance(event))
				continue;
			if (listener.genericFilter() != null && generic != null && !listener.genericFilter().equals(generic)
					&& !(listener.genericFilter() instanceof WildcardType))
				continue;
			if (event.isCanceled() && !listener.receiveCanceled())
				continue;
			listener.call().accept(event);
		}
		return event.isCanceled();
	}
}
