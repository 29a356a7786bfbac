// Stand-in for PlayerAnimator's FirstPersonConfiguration (not served here): plain replacement written from this mod's callers.
package dev.kosmx.playerAnim.api.firstPerson;

/** Which arms and held items show in first person while an animation plays. */
public class FirstPersonConfiguration {
	private boolean showRightArm;
	private boolean showLeftArm;
	private boolean showRightItem = true;
	private boolean showLeftItem = true;

	public FirstPersonConfiguration setShowRightArm(boolean show) {
		this.showRightArm = show;
		return this;
	}

	public FirstPersonConfiguration setShowLeftArm(boolean show) {
		this.showLeftArm = show;
		return this;
	}

	public FirstPersonConfiguration setShowRightItem(boolean show) {
		this.showRightItem = show;
		return this;
	}

	public FirstPersonConfiguration setShowLeftItem(boolean show) {
		this.showLeftItem = show;
		return this;
	}

	public boolean isShowRightArm() {
		return showRightArm;
	}

	public boolean isShowLeftArm() {
		return showLeftArm;
	}

	public boolean isShowRightItem() {
		return showRightItem;
	}

	public boolean isShowLeftItem() {
		return showLeftItem;
	}
}
