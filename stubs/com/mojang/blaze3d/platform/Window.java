// Stand-in for Minecraft's Window (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.platform;

/** The game window, known only by its GUI-scaled size, which the host sets. */
public class Window {
	private int guiScaledWidth;
	private int guiScaledHeight;

	public Window(int guiScaledWidth, int guiScaledHeight) {
		setGuiScaledSize(guiScaledWidth, guiScaledHeight);
	}

	public void setGuiScaledSize(int width, int height) {
		guiScaledWidth = width;
		guiScaledHeight = height;
	}

	public int m_85445_() {
		return guiScaledWidth;
	}

	public int m_85446_() {
		return guiScaledHeight;
	}
}
