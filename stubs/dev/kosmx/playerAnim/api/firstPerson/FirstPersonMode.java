// Stand-in for PlayerAnimator's FirstPersonMode (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.firstPerson;

/** How an animation shows in first person: not at all, or through the third-person model's arms. */
public enum FirstPersonMode {
	NONE, THIRD_PERSON_MODEL
}
