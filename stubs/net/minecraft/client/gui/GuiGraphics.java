// Stand-in for Minecraft's GuiGraphics (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** GUI drawing for one frame; fills and blits are accepted and dropped, text is kept in order, the pose is a real stack. */
public class GuiGraphics {
	private final PoseStack pose = new PoseStack();
	private final List<String> text = new ArrayList<>();

	/** The text drawn with this, in order. */
	public List<String> text() {
		return text;
	}

	public PoseStack m_280168_() {
		return pose;
	}

	public void m_280509_(int x1, int y1, int x2, int y2, int color) {
	}

	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
	}

	/** Returns the x just after the drawn text. */
	public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
		this.text.add(text);
		return x + font.m_92895_(text);
	}

	public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
		return m_280056_(font, text.getString(), x, y, color, shadow);
	}

	public void m_280137_(Font font, String text, int centerX, int y, int color) {
		m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
	}

	public void m_280653_(Font font, Component text, int centerX, int y, int color) {
		m_280137_(font, text.getString(), centerX, y, color);
	}
}
