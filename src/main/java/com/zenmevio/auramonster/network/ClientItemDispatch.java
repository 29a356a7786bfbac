/*
 * Forwards item client-extension hooks by reflection to static methods of
 * AuraClientItemExtensions, and only on the client distribution, so this class never refers to
 * that client class at compile time. Each public method passes its consumer to the static method
 * of the same name that takes one Consumer.
 */
package com.zenmevio.auramonster.network;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ClientItemDispatch {
	private ClientItemDispatch() {}

	public static void subaruArmor(Consumer consumer) {
		run("subaruArmor", consumer);
	}

	public static void tracksuitChest(Consumer consumer) {
		run("tracksuitChest", consumer);
	}

	public static void tracksuitLegs(Consumer consumer) {
		run("tracksuitLegs", consumer);
	}

	public static void tracksuitBoots(Consumer consumer) {
		run("tracksuitBoots", consumer);
	}

	public static void incompleteGospel(Consumer consumer) {
		run("incompleteGospel", consumer);
	}

	private static void run(String method, Consumer consumer) {
		// On a dedicated server the inner supplier is never run, so the consumer is never called.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> invoke(method, consumer));
	}

	private static void invoke(String method, Consumer consumer) {
		try {
			Class<?> handler = Class.forName("com.zenmevio.auramonster.client.AuraClientItemExtensions");
			Method target = handler.getMethod(method, Consumer.class);
			target.invoke(null, consumer);
		} catch (ReflectiveOperationException e) {
			// A missing class or method, or an exception thrown inside the target (wrapped by
			// invoke), surfaces as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
