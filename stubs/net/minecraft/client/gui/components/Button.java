// Stand-in for Minecraft's Button (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget that runs its OnPress when clicked. */
public class Button extends AbstractWidget {
	public static final CreateNarration f_252438_ = new CreateNarration() {
	};

	private final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder m_253074_(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	/**
	 * Only a mouse click reaches this in the stub; Minecraft's buttons are also pressed by Enter
	 * or Space while focused.
	 */
	public void m_5691_() {
		onPress.m_93750_(this);
	}

	@Override
	public void m_5716_(double mouseX, double mouseY) {
		m_5691_();
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = m_252754_();
		int y = m_252907_();
		// Flat filled rectangles stand in for Minecraft's button textures.
		graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, m_198029_() ? 0xFF808080 : 0xFF404040);
		graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2,
				f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@FunctionalInterface
	public interface OnPress {
		void m_93750_(Button button);
	}

	/** How a button's narration is worded; nothing is narrated here. */
	public interface CreateNarration {
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder m_252987_(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Button m_253136_() {
			return new Button(x, y, width, height, message, onPress, f_252438_);
		}
	}
}
