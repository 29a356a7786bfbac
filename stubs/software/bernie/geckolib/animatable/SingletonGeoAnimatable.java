// Stand-in for GeckoLib's SingletonGeoAnimatable (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.network.GeckoLibNetwork;

/**
 * One object (an item) animated for many instances, each with its own id. Server-side triggers
 * reach the clients only for animatables registered as synced.
 */
public interface SingletonGeoAnimatable extends GeoAnimatable {
	static void registerSyncedAnimatable(GeoAnimatable animatable) {
		GeckoLibNetwork.registerSyncedAnimatable(animatable);
	}

	/** A null controllerName tries every controller. */
	default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
		if (relatedEntity.m_9236_().m_5776_() || GeckoLibNetwork.isSynced(this))
			getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
	}
}
