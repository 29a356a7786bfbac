// Stand-in for PlayerAnimator's IAnimation (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.layered;

/** One layer of a player's animation, ticked with the client. */
public interface IAnimation {
	boolean isActive();

	void tick();
}
