// Stand-in for Minecraft's AbstractWidget (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** A rectangular GUI control with a message, hover and focus; input arrives from its screen. */
public abstract class AbstractWidget {
	/**
	 * In this stub x and y are fixed once built, while Minecraft's widgets can be moved with setX
	 * and setY.
	 */
	private final int x;
	private final int y;
	protected int f_93618_;
	protected int f_93619_;
	private Component message;
	private boolean hovered;
	private boolean focused;
	public boolean f_93623_ = true;
	public boolean f_93624_ = true;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.f_93618_ = width;
		this.f_93619_ = height;
		this.message = message;
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		if (!f_93624_)
			return;
		// This hover test also needs the widget to be active, so an inactive widget never counts
		// as hovered here; Minecraft's render checks only the bounds.
		hovered = m_5953_(mouseX, mouseY);
		m_87963_(graphics, mouseX, mouseY, partialTick);
	}

	protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

	public int m_252754_() {
		return x;
	}

	public int m_252907_() {
		return y;
	}

	public int m_5711_() {
		return f_93618_;
	}

	public int m_93694_() {
		return f_93619_;
	}

	public Component m_6035_() {
		return message;
	}

	public void m_93666_(Component message) {
		this.message = message;
	}

	public boolean m_198029_() {
		return hovered || focused;
	}

	public boolean m_93696_() {
		return focused;
	}

	public void m_93692_(boolean focused) {
		this.focused = focused;
	}

	public boolean m_5953_(double mouseX, double mouseY) {
		return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
	}

	/** A left click inside an active, visible widget plays its sound and runs m_5716_. */
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (button != 0 || !m_5953_(mouseX, mouseY))
			return false;
		// m_7435_ is empty in this stub, so a click plays no sound, unlike Minecraft, where
		// widgets play the button click sound by default.
		m_7435_(Minecraft.m_91087_().m_91106_());
		m_5716_(mouseX, mouseY);
		return true;
	}

	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button != 0)
			return false;
		m_7691_(mouseX, mouseY);
		return true;
	}

	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (button != 0 || !f_93623_ || !f_93624_)
			return false;
		m_7212_(mouseX, mouseY, dragX, dragY);
		return true;
	}

	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	public boolean m_5534_(char character, int modifiers) {
		return false;
	}

	public void m_5716_(double mouseX, double mouseY) {
	}

	public void m_7691_(double mouseX, double mouseY) {
	}

	protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
	}

	/** The press sound; widgets that want one override this. */
	public void m_7435_(SoundManager soundManager) {
	}
}
