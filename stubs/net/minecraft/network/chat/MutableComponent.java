// Stand-in for Minecraft's MutableComponent (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String contents;
	private final boolean translatable;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.f_131099_;

	MutableComponent(String contents, boolean translatable) {
		this.contents = contents;
		this.translatable = translatable;
	}

	String contents() {
		return contents;
	}

	boolean translatable() {
		return translatable;
	}

	// append
	public MutableComponent m_7220_(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	// withStyle(UnaryOperator<Style>)
	public MutableComponent m_130938_(UnaryOperator<Style> change) {
		style = change.apply(style);
		return this;
	}

	// withStyle(ChatFormatting)
	public MutableComponent m_130940_(ChatFormatting format) {
		style = style.m_131157_(format);
		return this;
	}

	@Override
	public Style m_7383_() {
		return style;
	}

	@Override
	public List<Component> m_7360_() {
		return siblings;
	}

	@Override
	public String getString() {
		StringBuilder text = new StringBuilder(contents);
		for (Component sibling : siblings)
			text.append(sibling.getString());
		return text.toString();
	}

	@Override
	public String toString() {
		// This gives the plain text, whereas vanilla's toString is a debug form that also shows
		// the style and siblings.
		return getString();
	}
}
