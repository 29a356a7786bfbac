// Stand-in for Minecraft's Screen (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A full-window GUI holding widgets. Input goes to the widget under the mouse (clicks, scrolling)
 * or to the focused one (keys, typed characters, drags and releases).
 */
public abstract class Screen {
	private static final int KEY_ESCAPE = 256;

	protected final Component f_96539_;
	private final List<AbstractWidget> children = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;
	protected Minecraft f_96541_;
	protected Font f_96547_;
	public int f_96543_;
	public int f_96544_;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	/** Sizes the screen and builds its widgets afresh. */
	public void m_6575_(Minecraft minecraft, int width, int height) {
		f_96541_ = minecraft;
		f_96547_ = minecraft.f_91062_;
		f_96543_ = width;
		f_96544_ = height;
		children.clear();
		focused = null;
		m_7856_();
	}

	protected void m_7856_() {
	}

	public void m_86600_() {
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : List.copyOf(children))
			widget.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	/** Dims whatever is behind the screen. */
	public void m_280273_(GuiGraphics graphics) {
		graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
	}

	public void m_7379_() {
		f_96541_.m_91152_(null);
	}

	public Component m_96636_() {
		return f_96539_;
	}

	protected <T extends AbstractWidget> T m_142416_(T widget) {
		children.add(widget);
		return widget;
	}

	protected void m_169411_(AbstractWidget widget) {
		children.remove(widget);
		if (focused == widget)
			m_7522_(null);
	}

	public List<AbstractWidget> m_6702_() {
		return Collections.unmodifiableList(children);
	}

	public AbstractWidget m_7222_() {
		return focused;
	}

	public void m_7522_(AbstractWidget widget) {
		if (focused != null)
			focused.m_93692_(false);
		focused = widget;
		if (widget != null)
			widget.m_93692_(true);
	}

	/** The first widget that takes the click gets the focus; a click on nothing clears it. */
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (AbstractWidget widget : List.copyOf(children)) {
			if (widget.m_6375_(mouseX, mouseY, button)) {
				m_7522_(widget);
				dragging = button == 0;
				return true;
			}
		}
		m_7522_(null);
		return false;
	}

	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button == 0)
			dragging = false;
		return focused != null && focused.m_6348_(mouseX, mouseY, button);
	}

	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return dragging && focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		return false;
	}

	/** Escape closes the screen; other keys go to the focused widget. */
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == KEY_ESCAPE) {
			m_7379_();
			return true;
		}
		return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
	}

	public boolean m_5534_(char character, int modifiers) {
		return focused != null && focused.m_5534_(character, modifiers);
	}
}
