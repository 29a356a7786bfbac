// Stand-in for Photon's EntityEffect (not served here): plain replacement written from this mod's callers.
package com.lowdragmc.photon.client.fx;

/** The client-side effect bound to an entity; only its rotation modes are needed here. */
public final class EntityEffect {
	private EntityEffect() {
	}

	public enum AutoRotate {
		NONE, FORWARD, LOOK, XROT
	}
}
