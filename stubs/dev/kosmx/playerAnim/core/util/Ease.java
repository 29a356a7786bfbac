// Stand-in for PlayerAnimator's Ease (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.core.util;

/** Easing curves, mapping progress 0..1 to 0..1. */
public enum Ease {
	OUTSINE;

	public float invoke(float t) {
		return (float) Math.sin(t * Math.PI / 2.0D);
	}
}
