// Stand-in for Minecraft's AbstractSliderButton (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A slider whose value (0..1) follows the mouse while clicked or dragged. */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double f_93577_;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.f_93577_ = value;
	}

	protected abstract void m_5695_();

	protected abstract void m_5697_();

	@Override
	public void m_5716_(double mouseX, double mouseY) {
		setValueFromMouse(mouseX);
	}

	@Override
	protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
		setValueFromMouse(mouseX);
	}

	/** The 8 px handle's centre travels from 4 px inside the left edge to 4 px inside the right. */
	private void setValueFromMouse(double mouseX) {
		setValue((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
	}

	private void setValue(double value) {
		double previous = f_93577_;
		f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
		if (previous != f_93577_)
			m_5697_();
		m_5695_();
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = m_252754_();
		int y = m_252907_();
		int handle = x + (int) (f_93577_ * (f_93618_ - 8));
		graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF202020);
		graphics.m_280509_(handle, y, handle + 8, y + f_93619_, m_198029_() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, 0xFFFFFFFF);
	}
}
