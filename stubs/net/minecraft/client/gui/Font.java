// Stand-in for Minecraft's Font (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui;

/** The GUI font, measured only: every character is 6 px wide, lines are 9 px tall. */
public class Font {
	public final int f_92710_ = 9;

	public int m_92895_(String text) {
		return text.length() * 6;
	}
}
