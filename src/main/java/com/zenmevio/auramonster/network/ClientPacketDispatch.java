/*
 * Reflective bridge from packet handlers to static methods of AuraClientNetworkHandlers, run only
 * on the client distribution, so common code can name client handlers by string.
 */
package com.zenmevio.auramonster.network;

import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ClientPacketDispatch {
	private ClientPacketDispatch() {}

	public static void run(String method, Class<?>[] parameterTypes, Object... args) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> invoke(method, parameterTypes, args));
	}

	private static void invoke(String method, Class<?>[] parameterTypes, Object... args) {
		try {
			Class<?> handler = Class.forName("com.zenmevio.auramonster.client.AuraClientNetworkHandlers");
			// getMethod matches exact parameter types, so callers must pass int.class rather than
			// Integer.class; invoke unboxes the boxed args to fit.
			Method target = handler.getMethod(method, parameterTypes);
			target.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
