// Stand-in for Minecraft's EditBox (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. Typing inserts at the cursor while focused; a change is kept only if the
 * filter accepts the whole new value, and then the responder hears of it.
 */
public class EditBox extends AbstractWidget {
	private static final int KEY_BACKSPACE = 259;
	private static final int KEY_DELETE = 261;
	private static final int KEY_RIGHT = 262;
	private static final int KEY_LEFT = 263;
	private static final int KEY_HOME = 268;
	private static final int KEY_END = 269;

	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;
	private int frame;
	private Component hint;
	private Predicate<String> filter = text -> true;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void m_94199_(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			cursor = Math.min(cursor, length);
			changed();
		}
	}

	public void m_257771_(Component hint) {
		this.hint = hint;
	}

	public void m_94153_(Predicate<String> filter) {
		this.filter = filter;
	}

	public void m_94151_(Consumer<String> responder) {
		this.responder = responder;
	}

	public String m_94155_() {
		return value;
	}

	public void m_94144_(String text) {
		if (!filter.test(text))
			return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		changed();
	}

	/** Counts frames for the cursor blink. */
	public void m_94120_() {
		frame++;
	}

	@Override
	public boolean m_5534_(char character, int modifiers) {
		// Unlike Minecraft, this stub accepts the section sign.
		if (!m_93696_() || !f_93623_ || character < ' ' || character == 127)
			return false;
		String inserted = value.substring(0, cursor) + character + value.substring(cursor);
		if (inserted.length() <= maxLength && filter.test(inserted)) {
			value = inserted;
			cursor++;
			changed();
		}
		return true;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!m_93696_() || !f_93623_)
			return false;
		// Only these six keys work here; Minecraft's EditBox also selects, copies, cuts, pastes
		// and jumps by word.
		switch (keyCode) {
			case KEY_BACKSPACE -> delete(cursor - 1);
			case KEY_DELETE -> delete(cursor);
			case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
			case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
			case KEY_HOME -> cursor = 0;
			case KEY_END -> cursor = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	/** Puts the cursor at the clicked character. */
	@Override
	public void m_5716_(double mouseX, double mouseY) {
		// This treats every character as wide as a space; Minecraft measures the shown text to
		// find the clicked place.
		int index = (int) ((mouseX - m_252754_() - 4) / font.m_92895_(" "));
		cursor = Math.max(0, Math.min(value.length(), index));
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = m_252754_();
		int y = m_252907_();
		graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
		int textY = y + (f_93619_ - 8) / 2;
		if (value.isEmpty() && hint != null && !m_93696_())
			graphics.m_280614_(font, hint, x + 4, textY, 0xFF707070, true);
		// Draws the whole value without scrolling or clipping, while Minecraft's EditBox shows
		// only the part that fits around the cursor.
		int end = graphics.m_280056_(font, value, x + 4, textY, 0xFFE0E0E0, true);
		// The cursor blinks: shown for 6 frames of every 12.
		if (m_93696_() && frame / 6 % 2 == 0) {
			int cursorX = x + 4 + font.m_92895_(value.substring(0, cursor));
			graphics.m_280509_(cursorX, textY - 1, Math.min(cursorX + 1, end + 1), textY + 10, 0xFFD0D0D0);
		}
	}

	private void delete(int index) {
		if (index < 0 || index >= value.length())
			return;
		String shorter = value.substring(0, index) + value.substring(index + 1);
		if (!filter.test(shorter))
			return;
		value = shorter;
		cursor = index;
		changed();
	}

	private void changed() {
		if (responder != null)
			responder.accept(value);
	}
}
