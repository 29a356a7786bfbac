// Stand-in for PlayerAnimator's KeyframeAnimation (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.core.data;

/** A loaded player animation's timing; its keyframes are not kept since nothing is drawn. */
public final class KeyframeAnimation {
	public final String name;
	public final int endTick;
	public final boolean isInfinite;
	public final int returnToTick;

	public KeyframeAnimation(String name, int endTick, boolean isInfinite, int returnToTick) {
		this.name = name;
		this.endTick = endTick;
		this.isInfinite = isInfinite;
		this.returnToTick = returnToTick;
	}
}
