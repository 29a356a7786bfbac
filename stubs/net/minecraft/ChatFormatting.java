// Stand-in for Minecraft's ChatFormatting (not served here): plain replacement written from this mod's callers.
package net.minecraft;

/** Text colours and styles; a colour sets a style's colour, a format switches its flag on. */
public enum ChatFormatting {
	YELLOW(true),
	WHITE(true),
	RED(true),
	BOLD(false);

	private final boolean color;

	ChatFormatting(boolean color) {
		this.color = color;
	}

	// isColor
	public boolean m_126664_() {
		return color;
	}
}
