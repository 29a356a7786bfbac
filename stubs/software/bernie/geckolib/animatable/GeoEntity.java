// Stand-in for GeckoLib's GeoEntity (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated entity; its manager is keyed by the entity's id. */
public interface GeoEntity extends GeoAnimatable {
}
