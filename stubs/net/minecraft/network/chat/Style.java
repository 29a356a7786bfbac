// Stand-in for Minecraft's Style (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The look of a text part; unset (null) values inherit from the parent part. Immutable. */
public class Style {
	public static final Style f_131099_ = new Style(null, null);

	private final ChatFormatting color;
	private final Boolean bold;

	private Style(ChatFormatting color, Boolean bold) {
		this.color = color;
		this.bold = bold;
	}

	public ChatFormatting color() {
		return color;
	}

	public Boolean bold() {
		return bold;
	}

	// withBold
	public Style m_131136_(Boolean bold) {
		return new Style(color, bold);
	}

	// applyFormat
	public Style m_131157_(ChatFormatting format) {
		if (format.m_126664_())
			return new Style(format, bold);
		return format == ChatFormatting.BOLD ? m_131136_(true) : this;
	}
}
