// Stand-in for GeckoLib's GeckoLibNetwork (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Server and client share one process here, so a synced trigger reaches the shared animatable
 * directly; this only remembers which animatables take part in syncing.
 */
public final class GeckoLibNetwork {
	private static final Set<GeoAnimatable> SYNCED = ConcurrentHashMap.newKeySet();

	private GeckoLibNetwork() {
	}

	public static void registerSyncedAnimatable(GeoAnimatable animatable) {
		SYNCED.add(animatable);
	}

	public static boolean isSynced(GeoAnimatable animatable) {
		return SYNCED.contains(animatable);
	}
}
